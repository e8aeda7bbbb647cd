/*
 * Fetches the board behind a section, lists its sources that are not yet excluded in an action
 * sheet, and removes a tapped one by adding it to the board's exclusions. Both calls run on the io
 * scheduler, report failure through showError and end in a ResultCallback. A successful removal
 * sends a usage event, confirms in the bottom sheet and refreshes the section so its items follow
 * the remaining sources.
 */
package flipboard.gui.section

import flipboard.toolbox.rx.ResultCallback
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.board.showError
import flipboard.model.FeedSectionLink
import flipboard.model.TocSection
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SectionSaver
import flipboard.toolbox.api
import flipboard.toolbox.io
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActionSheetBuilder

/** Lists a board's sources as the content server holds them; tapping one removes it from the board. */
class SectionSourcesEditor(private val activity: FlipboardActivity, private val section: Section, private val navFrom: String) {
    /**
     * Read on each use rather than stored, so it always follows the manager's current client.
     */
    private val client get() = FlipboardManager.instance.networkManager.client

    fun show() {
        client.getBoardInfo(section.boardId).api().io().doOnNext { response ->
            val board = response.results.last()
            val sheet = ActionSheetBuilder.create(activity).setHeader(activity.getString(R.string.action_sheet_edit_sources))
            // Sources already excluded are left out, so every row can still be removed; a source
            // without a title is shown by its remote id.
            for (source in board.sources.filter { it.remoteid !in board.exclusions }) {
                sheet.addItem(source.title ?: source.remoteid.orEmpty(), activity.getString(R.string.remove_button)) { remove(board, source) }
            }
            sheet.show()
        }.doOnError { showError(activity) }.subscribe(ResultCallback())
    }

    private fun remove(board: TocSection, source: FeedSectionLink) {
        // The board's version travels with the exclusion request.
        client.updateBoardAddExclusion(board.boardId, source.remoteid, board.version).api().io().doOnNext {
            UsageEvent.create(UsageEvent.EventAction.tap_action, UsageEvent.EventCategory.section)
                .set(UsageEvent.CommonEventData.type, "remove_source")
                .set(UsageEvent.CommonEventData.section_id, section.getSectionId())
                .set(UsageEvent.CommonEventData.target_id, source.remoteid)
                .set(UsageEvent.CommonEventData.nav_from, navFrom)
                .submit()
            activity.bottomSheet.show(activity.getString(R.string.done_button))
            SectionSaver.refreshSection(section, false)
        }.doOnError { showError(activity) }.subscribe(ResultCallback())
    }
}
