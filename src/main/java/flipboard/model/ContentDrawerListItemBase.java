/*
 * Gives content drawer rows plain fields for title, description and icon, and reports each row as
 * a regular item. ContentDrawerListItemHeader overrides the type, and ConfigService falls back to
 * other fields for its title.
 */
package flipboard.model;

public class ContentDrawerListItemBase implements ContentDrawerListItem {
    public String title;
    public String description;
    public String icon;
    public boolean clipRound;

    @Override
    public int getItemType() {
        return TYPE_ITEM;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getIcon() {
        return icon;
    }
}
