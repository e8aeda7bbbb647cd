/*
 * Builds a vertical page of text rows: a heading, then one row for each related item, which opens
 * that item's detail screen on tap. The heading is the given title, or a string resource when the
 * title is null. Every row comes from the row helper, which sets its text size and padding.
 */
package flipboard.gui.item;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import core.app.R;
import flipboard.activities.DetailActivity;
import flipboard.activities.ItemActivity;
import flipboard.app.flipping.DetailPage;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/** The page after a magazine: items related to it, each opening on tap. */
public class RelatedItemsPage extends LinearLayout implements DetailPage {
    private RelatedItemsPage(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(48, 48, 48, 48);
    }

    public static RelatedItemsPage create(DetailActivity activity, String title, List<FeedItem> items, Section section,
                                          FeedItem fromItem, String navFrom) {
        // Only create builds instances, because the constructor is private.
        RelatedItemsPage page = new RelatedItemsPage(activity);
        page.addView(page.row(title != null ? title : activity.getString(R.string.related_items), 22));
        for (FeedItem item : items) {
            // Skips the item the page was reached from, matched by id. Items with no id are never
            // skipped.
            if (item.getId() != null && item.getId().equals(fromItem.getId())) {
                continue;
            }
            // When the item has an author name, it goes on a second line under the title;
            // otherwise the row shows the title alone.
            TextView row = page.row(item.getAuthorDisplayName() != null ? item.getTitle() + "\n" + item.getAuthorDisplayName() : item.getTitle(), 17);
            // A related item is not in the section: it opens in a section of its own, as a section's items do.
            row.setOnClickListener(v -> activity.startActivity(new Intent(activity, DetailActivity.class)
                    .putExtra(ItemActivity.EXTRA_SECTION_ID, FlipboardManager.getInstance().getUser().sectionOf(item).getSectionId())
                    .putExtra("extra_current_item", item.getId())
                    .putExtra("flipboard_nav_from", navFrom)));
            page.addView(row);
        }
        return page;
    }

    private TextView row(CharSequence text, int size) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextSize(size);
        row.setPadding(0, 24, 0, 24);
        return row;
    }

    @Override
    public android.view.View getView() {
        return this;
    }
}
