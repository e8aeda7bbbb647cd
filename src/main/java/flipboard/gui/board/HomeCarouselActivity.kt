/*
 * Hosts a BottomNavUi built from a Model and a HomeCarouselPresenter, and offers it Back first.
 * The Model comes from ViewModelProvider, and createViewModel hands that same instance to the base
 * class. On a fresh start, the first-launch dialog is shown only when showNoNetworkIfOffline
 * returns false.
 */
package flipboard.gui.board

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import flipboard.activities.ActivityViewModel
import flipboard.activities.FlipboardActivity
import flipboard.gui.BottomNavUi
import flipboard.gui.HomeCarouselPresenter
import flipboard.gui.feedentry.NotificationsPresenter
import flipboard.gui.personal.PersonalView
import flipboard.home.TabletTocActivity
import flipboard.util.FirstLaunchHelper

/** The phone home: the bottom navigation and its pages. */
class HomeCarouselActivity : FlipboardActivity() {
    /**
     * Lazy, so the first use fetches the activity's Model from ViewModelProvider and every later
     * use gets that same instance.
     */
    private val model by lazy { ViewModelProvider(this).get(Model::class.java) }
    lateinit var bottomNavUi: BottomNavUi

    override fun getScreenName(): String = "home_carousel"

    override fun createViewModel(): Model = model

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        navigationEnabled = false
        // ContentNavigator.openUserProfile asks for the profile tab (page 4).
        if (intent.hasExtra(TabletTocActivity.OPEN_PROFILE)) model.setPage(4)
        bottomNavUi = BottomNavUi(this, model, HomeCarouselPresenter(this))
        setContentView(bottomNavUi.view)
        // savedInstanceState is null only on a fresh start, so a recreated activity shows neither
        // dialog again.
        if (savedInstanceState == null && !FirstLaunchHelper.showNoNetworkIfOffline(this)) FirstLaunchHelper.showFirstLaunchDialog(this)
    }

    override fun onBackPressed() {
        // Only when BottomNavUi reports that it did not handle Back does the activity run its
        // default Back.
        if (!bottomNavUi.handleBackPressed()) super.onBackPressed()
    }

    /** Keeps the selected page and the personal list settings across recreation. */
    class Model : ActivityViewModel(), PersonalView.OptionsListener, NotificationsPresenter.ViewModel {
        override var filter: PersonalView.Filter = PersonalView.Filter.ALL
        override var query: CharSequence = ""
        override var sortOrder: PersonalView.SortOrder = PersonalView.SortOrder.USER_DEFINED
        override var position = 0
        private var notificationsEnabled = false
        private var page = 0

        fun currentIndex(): Int = page

        fun setPage(index: Int) {
            page = index
        }

        override fun setNotificationsEnabled(enabled: Boolean) {
            notificationsEnabled = enabled
        }

        override fun getNotificationsEnabled(): Boolean = notificationsEnabled
    }
}
