/*
 * Hosts the tablet table of contents. A single TocModel from ViewModelProvider backs both the
 * TocPresenter, which supplies the content view, and any dialog that asks createViewModel for a
 * model. onCreate may open the profile, the tiles page or notifications, depending on an intent
 * extra written by createIntent. Presenter state round-trips through the instance-state bundle
 * under PRESENTER_STATE.
 */
package flipboard.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.ViewModelProvider
import flipboard.activities.ActivityViewModel
import flipboard.activities.FlipboardActivity
import flipboard.gui.feedentry.NotificationsPresenter
import flipboard.gui.personal.PersonalView
import flipboard.service.ActivityTracker
import flipboard.service.FlipboardManager
import flipboard.util.FirstLaunchHelper

class TabletTocActivity : FlipboardActivity() {

    /**
     * ViewModelProvider returns the same TocModel across configuration changes, so the filter,
     * query, sort order and position survive rotation.
     */
    private val tocModel by lazy {
        ViewModelProvider(this).get(TabletTocActivity.TocModel::class.java)
    }

    /**
     * The presenter is built lazily on its first use in onCreate, which comes after
     * super.onCreate, so the activity is set up by then.
     */
    val tocPresenter by lazy {
        TocPresenter(this, tocModel)
    }

    override fun getScreenName(): String = "tablet_toc"

    /**
     * NotificationsDialogFragment calls this when it is recreated without a model, and casts the
     * result to NotificationsPresenter.ViewModel.
     */
    override fun createViewModel(): TocModel {
        return tocModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setBottomSheetEnabled(true)
        super.onCreate(savedInstanceState)

        navigationEnabled = false

        setContentView(tocPresenter.view)
        flipView = tocPresenter.view

        // Every target uses the key OPEN_PROFILE, with the enum name as the value. For example,
        // createIntent(ctx, OPEN_NOTIFICATIONS) stores "OPEN_NOTIFICATIONS", which parses back
        // here and opens notifications. A missing or unknown name opens nothing.
        val openTargetName = intent.getStringExtra(OPEN_PROFILE)
        val openTarget = if (openTargetName != null) parseOpenTarget(openTargetName) else null
        when (openTarget) {
            OpenTarget.OPEN_PROFILE -> tocPresenter.openProfile()
            OpenTarget.OPEN_TILES_PAGE -> tocPresenter.openTilesPage()
            OpenTarget.OPEN_NOTIFICATIONS -> tocPresenter.openNotifications()
            else -> {}
        }

        with(FlipboardManager.instance.user) {
            val now = System.currentTimeMillis()
            val shouldShowExplainedUrl = shouldShowExplainedUrlDialog(now)
            if (shouldShowExplainedUrl) {
                expectedUrlDetails(null)
            }
        }
        // The first-launch dialog appears only on a fresh start, not after recreation, and only
        // when showNoNetworkIfOffline returns false.
        if (savedInstanceState == null && !FirstLaunchHelper.showNoNetworkIfOffline(this)) FirstLaunchHelper.showFirstLaunchDialog(this)
    }

    /**
     * valueOf throws IllegalArgumentException for names outside the enum, and that is turned into
     * null; the caller checks for null before calling.
     */
    private fun parseOpenTarget(name: String?): OpenTarget? = try {
        OpenTarget.valueOf(name!!)
    } catch (ignore: IllegalArgumentException) {
        null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(PRESENTER_STATE, tocPresenter.saveState())
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Nothing is restored when the bundle holds no presenter state under this key.
        val presenterState = savedInstanceState.getParcelable<Parcelable>(PRESENTER_STATE)
        if (presenterState != null) {
            tocPresenter.restoreState(presenterState)
        }
    }

    override fun onResume() {
        super.onResume()
        ActivityTracker.onActivityResumed(this)
    }

    enum class OpenTarget {
        OPEN_PROFILE, OPEN_TILES_PAGE, OPEN_NOTIFICATIONS
    }

    /**
     * A model shared by the personal view's options and the notifications presenter.
     * notificationsEnabled is a plain field, so it lasts only as long as this view model does.
     */
    class TocModel : ActivityViewModel(), PersonalView.OptionsListener, NotificationsPresenter.ViewModel {

        override var filter: PersonalView.Filter = PersonalView.Filter.ALL
        override var query: CharSequence = ""
        override var sortOrder: PersonalView.SortOrder = PersonalView.SortOrder.USER_DEFINED
        override var position = 0

        private var notificationsEnabled = false

        override fun setNotificationsEnabled(enabled: Boolean) {
            notificationsEnabled = enabled
        }

        override fun getNotificationsEnabled(): Boolean = notificationsEnabled

    }

    companion object {
        const val OPEN_PROFILE = "open_profile"
        const val PRESENTER_STATE = "presenter_state"

        /**
         * Leaving openTarget null gives an intent with no extra, so the activity opens with no
         * dialog.
         */
        fun createIntent(context: Context, openTarget: OpenTarget? = null): Intent {
            val intent = Intent(context, TabletTocActivity::class.java)
            if (openTarget != null) {
                intent.putExtra(OPEN_PROFILE, openTarget.name)
            }
            return intent
        }

    }

}
