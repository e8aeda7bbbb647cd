/*
 * Builds one section enter event of type board_sheet with the navigation method, the origin and
 * the subsections' ids, then submits it.
 */
package flipboard.gui.board

import flipboard.model.FeedSectionLink
import flipboard.toolbox.usage.UsageEvent
import flipboard.toolbox.usage.UsageEvent.CommonEventData
import flipboard.toolbox.usage.UsageEvent.MethodEventData

/** Records that a board's sheet was shown, with its subsections. */
object BoardTracker {
    fun track(navMethod: MethodEventData, navFrom: String, subsections: List<FeedSectionLink>) {
        // A null remote id joins as an empty string, so ids [a, null, c] become "a,,c" and each
        // slot still lines up with its subsection.
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.section)
            .set(CommonEventData.type, "board_sheet")
            .set(CommonEventData.method, navMethod)
            .set(CommonEventData.nav_from, navFrom)
            .set(CommonEventData.target_id, subsections.joinToString(",") { it.remoteid ?: "" })
            .submit()
    }
}
