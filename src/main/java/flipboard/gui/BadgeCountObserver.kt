package flipboard.gui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import flipboard.activities.FlipboardActivity
import flipboard.gui.feedentry.NotificationsPresenter
import flipboard.service.FlipboardManager
import flipboard.service.UnreadNotificationsUpdated
import flipboard.service.User
import flipboard.toolbox.EventBus
import flipboard.util.ViewContexts
import flipboard.toolbox.rx.ResultCallback
import core.rx.observeOnMain

/**
 * Tells an activity the user's unread notification count, read again from the content server on
 * each resume, and whether the TV tab still has its "new" dot (until the tab is first opened).
 */
object BadgeCountObserver {
    private const val TV_TAB_SEEN = "tv_tab_seen"
    private val tvSeen = EventBus<Boolean>()

    fun observe(activity: FlipboardActivity, onCount: (Int) -> Unit, onTvDot: (Boolean) -> Unit) {
        val user = FlipboardManager.instance.user
        ViewContexts.bindTo(User.eventBus.events().filter { it is UnreadNotificationsUpdated }.observeOnMain(), activity)
            .subscribe { onCount(user.unreadCount) }
        onCount(user.unreadCount)
        ViewContexts.bindTo(tvSeen.events().observeOnMain(), activity).subscribe { onTvDot(!it) }
        onTvDot(!FlipboardManager.instance.sharedPrefs.getBoolean(TV_TAB_SEEN, false))
        refreshOnResume(activity)
    }

    /** Reads the unread count from the content server each time the activity resumes. */
    fun refreshOnResume(activity: FlipboardActivity) {
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) NotificationsPresenter.load().subscribe(ResultCallback())
        })
    }

    /** The TV tab was opened: its dot goes away for good. */
    fun markTvSeen() {
        FlipboardManager.instance.sharedPrefs.edit().putBoolean(TV_TAB_SEEN, true).apply()
        tvSeen.post(true)
    }
}
