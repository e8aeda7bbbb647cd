package flipboard.home

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import flipboard.flip.FlipView
import flipboard.gui.board.BoardHelper
import flipboard.toolbox.rx.ResultCallback
import flipboard.gui.BadgeCountObserver

/** The tablet home: a flip view of TocPagerAdapter's cover and TOC pages. */
class TocPresenter(activity: TabletTocActivity, private val model: TabletTocActivity.TocModel) {
    val view = FlipView(activity)
    private val adapter = TocPagerAdapter(activity, model, view)

    init {
        view.setAdapter(adapter)
        BadgeCountObserver.refreshOnResume(activity)
        // The user line's magazine count follows the board on the content server.
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) BoardHelper.loadBoard().subscribe(ResultCallback())
        })
    }

    /** Opens the profile dialog once the flip view is on screen (a dialog needs a started activity). */
    fun openProfile() {
        view.post { adapter.openProfile() }
    }

    fun openNotifications() {
        view.post { adapter.openNotifications(model) }
    }

    fun openTilesPage() = view.flipTo(TocPagerAdapter.tocIndex)

    fun saveState(): Parcelable = Bundle().apply { putInt(PAGE, view.currentViewIndex) }

    fun restoreState(state: Parcelable) = view.flipTo((state as Bundle).getInt(PAGE))

    private companion object {
        const val PAGE = "page"
    }
}
