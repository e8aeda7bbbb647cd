/*
 * Starts DetailActivity on a video item, passing its section id, its item id and the navigation
 * source as extras.
 */
package flipboard.util;

import android.app.Activity;
import android.content.Intent;

import flipboard.activities.DetailActivity;
import flipboard.activities.ItemActivity;
import flipboard.model.FeedItem;

/** Plays a video item in the detail screen's video page. */
public final class VideoLauncher {
    private VideoLauncher() {
    }

    public static void play(Activity activity, String sectionId, String adId, FeedItem item, String referrer, String navFrom, boolean fromAd) {
        activity.startActivity(new Intent(activity, DetailActivity.class)
                .putExtra(ItemActivity.EXTRA_SECTION_ID, sectionId)
                .putExtra("extra_current_item", item.getId())
                .putExtra("flipboard_nav_from", navFrom));
    }
}
