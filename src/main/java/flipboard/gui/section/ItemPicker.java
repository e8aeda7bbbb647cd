package flipboard.gui.section;

import java.util.List;

import flipboard.model.FeedItem;

/** Picks items to feature. */
public final class ItemPicker {
    private ItemPicker() {
    }

    /** The first titled post with an image among the first {@code limit} items, or null. */
    public static FeedItem findFeaturedItem(List<FeedItem> items, int limit) {
        for (int i = 0; i < Math.min(limit, items.size()); i++) {
            FeedItem item = items.get(i);
            if (item.isPost() && item.image != null && item.getTitle() != null && !item.getTitle().isEmpty()) {
                return item;
            }
        }
        return null;
    }
}
