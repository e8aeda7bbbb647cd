/*
 * Immutable row model for a feed list: a kind constant plus an optional FeedItem, built only
 * through the factory methods. Only ofItem sets item, and every factory leaves label null.
 */
package flipboard.gui.feedentry;

import flipboard.model.FeedItem;

public class FeedEntry {
    /**
     * Kind values are 0, 2, 3 and 4; this class defines no constant for 1.
     */
    public static final int KIND_ITEM_ENTITY = 0;

    public static final int KIND_DIVIDER = 2;
    public static final int KIND_HEADER = 3;
    public static final int KIND_FOOTER = 4;

    public static FeedEntry ofItem(FeedItem item) {
        return new FeedEntry(KIND_ITEM_ENTITY, item, null);
    }

    public static FeedEntry createFooter() {
        return new FeedEntry(KIND_FOOTER, null, null);
    }

    public static FeedEntry createHeader() {
        return new FeedEntry(KIND_HEADER, null, null);
    }

    public static FeedEntry createDivider() {
        return new FeedEntry(KIND_DIVIDER, null, null);
    }

    public final int kind;
    public final FeedItem item;
    public final String label;

    private FeedEntry(int kind, FeedItem item, String label) {
        this.kind = kind;
        this.item = item;
        this.label = label;
    }
}
