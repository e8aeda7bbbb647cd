package flipboard.model;

/** A group title in a content drawer list, with an optional action label. */
public class ContentDrawerListItemHeader extends ContentDrawerListItemBase {
    public String actionTitle;

    public ContentDrawerListItemHeader(String title, String actionTitle) {
        this.title = title;
        this.actionTitle = actionTitle;
    }

    @Override
    public int getItemType() {
        return TYPE_HEADER;
    }
}
