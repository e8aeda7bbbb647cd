package flipboard.model;

/** A row of a content drawer list (a header, a service, a section list item, an account). */
public interface ContentDrawerListItem {
    int TYPE_HEADER = 0;
    int TYPE_ITEM = 1;

    int getItemType();

    String getTitle();

    String getDescription();

    String getIcon();
}
