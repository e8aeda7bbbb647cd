/*
 * Decides how much of an item a user may read, and counts the items they have opened per content
 * service in the metering preferences. The viewed item ids are stored as a string set under the
 * service's name.
 */
package flipboard.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import flipboard.model.FeedItem;
import flipboard.service.Subscriptions;

/** Metering of a publisher's items: a user who has not paid reads FREE_ITEMS different items of the service, then meets the roadblock. */
public final class MeteringHelper {
    public enum AccessLevel { NONE, METERED, FULL }

    public enum ExitPath { subscribe, signIn }

    public enum ViewType { roadblock }

    static final int FREE_ITEMS = 3;

    private MeteringHelper() {
    }

    public static AccessLevel getAccessLevel(Context context, FeedItem item) {
        if (item == null || !item.getMeteringEnabled() || Subscriptions.isPaid(item.getContentService())) {
            return AccessLevel.FULL;
        }
        Set<String> viewed = viewed(context, item.getContentService());
        // With FREE_ITEMS at 3 and viewed ids {a, b, c}, item b stays METERED while a new item d
        // gets NONE.
        return viewed.contains(item.getId()) || viewed.size() < FREE_ITEMS ? AccessLevel.METERED : AccessLevel.NONE;
    }

    /** Counts the item against its service's free items, once per item. */
    public static void recordItemView(Context context, FeedItem item) {
        // Null, unmetered or paid items get FULL and are not counted.
        if (getAccessLevel(context, item) == AccessLevel.METERED) {
            // Adds to a new set, so the set the preferences returned stays unchanged until apply
            // stores the result.
            Set<String> viewed = new HashSet<>(viewed(context, item.getContentService()));
            if (viewed.add(item.getId())) {
                prefs(context).edit().putStringSet(item.getContentService(), viewed).apply();
            }
        }
    }

    private static Set<String> viewed(Context context, String service) {
        return prefs(context).getStringSet(service, Collections.<String>emptySet());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("metering", Context.MODE_PRIVATE);
    }
}
