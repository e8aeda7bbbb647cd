/*
 * Builds and submits item-category usage events for the item detail screen: an enter event when an
 * item opens, either from a widget or from elsewhere, and a viewed event that sums up how far the
 * reader got. itemEvent fills the fields these events share, and each caller adds its own fields
 * before it submits.
 */
package base.usage

import android.content.Intent
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.toolbox.usage.UsageEvent.CommonEventData

/** The item detail's usage events. */
object UsageEvents {
    /**
     * Returns the event unsubmitted, so callers can chain more fields and then call submit().
     */
    private fun itemEvent(action: UsageEvent.EventAction, item: FeedItem, sectionId: String?, navFrom: String?) =
        UsageEvent.create(action, UsageEvent.EventCategory.item)
            .set(CommonEventData.target_id, item.id)
            .set(CommonEventData.item_type, item.type)
            .set(CommonEventData.section_id, sectionId)
            .set(CommonEventData.nav_from, navFrom)

    /** An item opened from the home screen widget. */
    @JvmStatic
    fun trackWidgetOpen(intent: Intent, sectionId: String?, itemId: String?, item: FeedItem?) {
        // Built without itemEvent because the item may be null here: the id comes from itemId, and
        // nav-from falls back to "widget" when the intent has no extra.
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.item)
            .set(CommonEventData.nav_from, intent.getStringExtra("extra_nav_from") ?: "widget")
            .set(CommonEventData.section_id, sectionId)
            .set(CommonEventData.target_id, itemId)
            .set(CommonEventData.item_type, item?.type)
            .submit()
    }

    @JvmStatic
    fun trackItemOpened(item: FeedItem, section: Section?, navFrom: String?, url: String?) {
        itemEvent(UsageEvent.EventAction.enter, item, section?.getSectionId(), navFrom).set(CommonEventData.url, url).submit()
    }

    @JvmStatic
    fun trackItemViewed(item: FeedItem, section: Section?, reachedLastPage: Boolean, flipCount: Int, pageCount: Int,
                        timeSpent: Long, navFrom: String?, url: String?, hasReferrer: Boolean) {
        // success is 1 only when the last page was reached, and partner_id is "referrer" only when
        // hasReferrer is set, otherwise null.
        itemEvent(UsageEvent.EventAction.viewed, item, section?.getSectionId(), navFrom)
            .set(CommonEventData.success, if (reachedLastPage) 1 else 0)
            .set(CommonEventData.flip_count, flipCount)
            .set(CommonEventData.page_num, pageCount)
            .set(CommonEventData.time_spent, timeSpent)
            .set(CommonEventData.url, url)
            .set(CommonEventData.partner_id, if (hasReferrer) "referrer" else null)
            .submit()
    }
}
