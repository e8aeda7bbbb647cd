/*
 * Shows the TV section's items as a page of the phone's home by wrapping a SectionPresenter, whose
 * content view serves as this page's view. Activating marks the TV badge as seen and makes the
 * presenter visible; deactivating hides it again.
 */
package flipboard.tv

import android.view.View
import flipboard.activities.FlipboardActivity
import flipboard.gui.BadgeCountObserver
import flipboard.gui.PagePresenter
import flipboard.gui.section.SectionPresenter
import flipboard.service.FlipboardManager
import flipboard.service.Section

/** The phone's TV tab: the items of the TV section. */
class TvPresenter(activity: FlipboardActivity) : PagePresenter {
    /**
     * Uses the section the section manager already knows under TV_SECTION_ID, or else a new
     * Section built with only that id.
     */
    private val section = FlipboardManager.instance.sectionManager.findSection(TV_SECTION_ID)
        ?: Section(TV_SECTION_ID, null, null, null, null, false)
    private val presenter = SectionPresenter("flipboard_tv_home", null, null, false, section, true, false, false, false, isInFragment = false) { activity }

    override fun getView(): View = presenter.getContentView()

    override fun activate(navFrom: String) {
        BadgeCountObserver.markTvSeen()
        presenter.setVisible(true, true)
    }

    override fun deactivate() = presenter.setVisible(false, true)

    companion object {
        const val TV_SECTION_ID = "flipboard_tv"
    }
}
