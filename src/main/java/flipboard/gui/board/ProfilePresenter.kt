package flipboard.gui.board

import android.view.View
import flipboard.activities.FlipboardActivity
import flipboard.gui.PagePresenter

/** The phone's profile page: the user's board. */
class ProfilePresenter(activity: FlipboardActivity) : PagePresenter {
    private val boardView = BoardView(activity) { activity.onBackPressed() }

    override fun getView(): View = boardView

    override fun activate(navFrom: String) = boardView.loadSection("toc")

    override fun deactivate() = boardView.clear()

    /** A re-tap on the tab loads the board again. */
    fun onDeselected() = boardView.loadSection("toc")
}
