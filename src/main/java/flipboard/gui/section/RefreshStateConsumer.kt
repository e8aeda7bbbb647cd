/*
 * Mirrors a section's loading progress on a pull-to-refresh spinner: a load start turns it on, and
 * a finished or failed load turns it off.
 */
package flipboard.gui.section

import flipboard.gui.SectionRefreshLayout
import flipboard.service.Section
import io.reactivex.functions.Consumer

internal class RefreshStateConsumer(private val refreshLayout: SectionRefreshLayout) : Consumer<Section.ItemEvent> {
    override fun accept(update: Section.ItemEvent?) {
        // Item added or cleared events leave the spinner unchanged, and a null event matches no
        // branch and changes nothing.
        when (update) {
            is Section.ItemEvent.LoadStarted -> {
                refreshLayout.setRefreshing(true)
            }
            is Section.ItemEvent.ItemAdded,
            is Section.ItemEvent.ItemsCleared -> {
            }
            is Section.ItemEvent.LoadFinished,
            is Section.ItemEvent.LoadFailed -> refreshLayout.setRefreshing(false)
        }
    }
}
