/*
 * Drops load-more item events so only full loads drive the refresh spinner.
 */
package flipboard.gui.section

import flipboard.service.Section
import io.reactivex.functions.Predicate

internal object NotLoadMoreFilter : Predicate<Section.ItemEvent> {
    override fun test(update: Section.ItemEvent): Boolean {
        return !update.isLoadMore
    }
}
