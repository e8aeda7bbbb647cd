/*
 * Builds intents for the detail screen from items found through the section manager.
 */
package flipboard.util

import android.app.Activity
import android.content.Intent
import flipboard.activities.DetailActivity
import flipboard.activities.ItemActivity
import flipboard.service.FlipboardManager

object IntentFactory {
    /** The detail screen showing one item's image alone: its largest size when [original], else the screen-sized one. */
    @JvmStatic
    fun createImageViewerIntent(activity: Activity, itemId: String, sectionId: String, original: Boolean, navFrom: String): Intent {
        val image = FlipboardManager.instance.sectionManager.findSection(sectionId)?.findItemById(itemId)?.image
        // With no section, item or image the URL is null. Otherwise original takes getBestUrl, and
        // the screen-sized case tries largeURL, then mediumURL, then getBestUrl.
        val url = if (original || image == null) image?.getBestUrl() else image.largeURL ?: image.mediumURL ?: image.getBestUrl()
        return Intent(activity, DetailActivity::class.java)
            .putExtra(ItemActivity.EXTRA_SECTION_ID, sectionId)
            .putExtra("extra_current_item", itemId)
            .putExtra("detail_image_url", url)
            .putExtra("flipboard_nav_from", navFrom)
    }
}
