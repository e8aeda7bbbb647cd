package flipboard.gui.section

import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.Section

/** Why an item is in a section, as its sheets show it. */
object SectionReasonHelper {
    /** The item's reason, or null when it has none. */
    @JvmStatic
    fun reasonText(activity: FlipboardActivity, item: FeedItem, section: Section, navFrom: String): CharSequence? =
        if (item.hasReason()) item.reason else null
}
