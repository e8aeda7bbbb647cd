/*
 * Holds one service account's id, uid, name, icon and description and presents it as a content
 * drawer entry.
 */
package flipboard.service;

import flipboard.model.ContentDrawerListItem;

/** The user's account at one service. */
public class Account implements ContentDrawerListItem {
    public String service;
    public String uid;
    public String name;
    public String icon;
    public String description;

    public Account() {
    }

    /**
     * Fills all five fields in parameter order.
     */
    public Account(String service, String uid, String name, String icon, String description) {
        this.service = service;
        this.uid = uid;
        this.name = name;
        this.icon = icon;
        this.description = description;
    }

    public String getService() {
        return service;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * Every account reports TYPE_ITEM as its drawer item type.
     */
    @Override
    public int getItemType() {
        return TYPE_ITEM;
    }

    /**
     * The drawer title is the account name, the same value getName returns.
     */
    @Override
    public String getTitle() {
        return name;
    }
}
