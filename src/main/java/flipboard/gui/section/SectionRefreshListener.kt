/*
 * Handles a pull-down on the section's refresh layout by logging a reload usage event tagged
 * "pull_down" and then asking for a section refresh.
 */
package flipboard.gui.section

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import core.analytics.usage.createUsageEvent
import flipboard.gui.SectionRefreshLayout
import flipboard.service.Section
import flipboard.service.SectionSaver
import flipboard.toolbox.usage.UsageEvent

internal class SectionRefreshListener(private val section: Section, private val refreshLayout: SectionRefreshLayout) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        val event = createUsageEvent(UsageEvent.EventCategory.section, UsageEvent.EventAction.reload, section)
        event.set(UsageEvent.CommonEventData.target_id, "pull_down")
        event.submit()
        // When refreshSection returns false the spinner is turned off here, because
        // RefreshStateConsumer clears it only on a finished or failed load event.
        if (!SectionSaver.refreshSection(section, false)) {
            refreshLayout.setRefreshing(false)
        }
    }
}
