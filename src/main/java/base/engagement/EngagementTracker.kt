/*
 * Submits one general-category enter usage event each time it is called, with the screen name as
 * its type and the nav-from string of the activity's intent, which is null when there is no intent
 * or extra.
 */
package base.engagement

import android.app.Activity
import flipboard.toolbox.usage.UsageEvent

/** Counts screen views. */
object EngagementTracker {
    @JvmStatic
    fun onScreenShown(activity: Activity, screenName: String) {
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general)
            .set(UsageEvent.CommonEventData.type, screenName)
            .set(UsageEvent.CommonEventData.nav_from, activity.intent?.getStringExtra("extra_nav_from"))
            .submit()
    }
}
