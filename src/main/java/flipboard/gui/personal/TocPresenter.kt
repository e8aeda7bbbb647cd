package flipboard.gui.personal

import android.view.View
import flipboard.activities.FlipboardActivity
import flipboard.gui.PagePresenter
import flipboard.gui.board.HomeCarouselActivity

/** The phone's following page: the user's sections. */
class TocPresenter(activity: FlipboardActivity, model: HomeCarouselActivity.Model, showOptions: Boolean) : PagePresenter {
    private val personalView = PersonalView(activity, model, showOptions, inTabletToc = false)

    override fun getView(): View = personalView.view

    override fun activate(navFrom: String) = personalView.refresh()

    override fun deactivate() = personalView.savePosition()

    /** A re-tap on the tab goes back to the top of the list. */
    fun onDeselected() = personalView.scrollToTop()
}
