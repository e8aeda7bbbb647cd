/*
 * Builds a bottom tab bar of five pages (home, toc, search, either TV or notifications, and
 * profile), each pairing a presenter whose view is stacked in a ViewFlipper with a tab view placed
 * in the bottom container. A tab tap logs a usage event when it changes tabs and then goes through
 * selectPage. selectPage moves the selected styling, deactivates the old presenter, stores the
 * index in the model, activates the new presenter and flips to the matching child. Badge callbacks
 * toggle dots on particular tabs by index.
 */
package flipboard.gui

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ViewFlipper
import flipboard.R
import flipboard.activities.FlipboardActivity
import flipboard.gui.board.HomeCarouselActivity
import flipboard.gui.board.ProfilePresenter
import flipboard.gui.discovery.SearchPresenter
import flipboard.gui.feedentry.NotificationsPresenter
import flipboard.gui.personal.TocPresenter
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.tv.TvPresenter
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.FeatureFlags

class BottomNavUi(
    activity: FlipboardActivity,
    private val model: HomeCarouselActivity.Model,
    homeCarouselPresenter: HomeCarouselPresenter,
) {
    @SuppressLint("InflateParams")
    private val contentView = LayoutInflater.from(activity).inflate(R.layout.bottom_nav_ui, null)
    private val viewFlipper = contentView.findViewById<ViewFlipper>(R.id.bottom_nav_ui_view_flipper)
    private val bottomNavContainer = contentView.findViewById<ViewGroup>(R.id.bottom_nav_ui_bottom_nav)
    private val tocPresenter = TocPresenter(activity, model, true)
    private val searchPresenter = SearchPresenter(activity, viewFlipper)
    /**
     * Lazy, so it is only built when the TV tab is off: the pages map touches notificationsPage
     * only in that case, and refreshNotifications checks the same flag.
     */
    private val notificationsPresenter by lazy {
        NotificationsPresenter(activity, model, true)
    }
    private val tvPresenter by lazy { TvPresenter(activity) }
    private val profilePresenter: ProfilePresenter = ProfilePresenter(activity)

    private val homePage = PageEntry(
        pageKey = "home",
        presenter = homeCarouselPresenter,
        viewHolder = BottomNavViewHolder(activity, bottomNavContainer, R.drawable.ic_bottom_nav_home, R.string.home_title)
    )
    private val tocPage = PageEntry(
        pageKey = "toc",
        presenter = tocPresenter,
        viewHolder = BottomNavViewHolder(activity, bottomNavContainer, R.drawable.ic_bottom_nav_toc, R.string.following_title)
    )
    private val searchPage = PageEntry(
        pageKey = "search",
        presenter = searchPresenter,
        viewHolder = BottomNavViewHolder(activity, bottomNavContainer, R.drawable.ic_bottom_nav_search, R.string.explore_page_name)
    )
    private val notificationsPage by lazy {
        PageEntry(
            pageKey = "notifications",
            presenter = notificationsPresenter,
            viewHolder = BottomNavViewHolder(activity, bottomNavContainer, R.drawable.ic_bottom_nav_notifications, R.string.content_guide_notifications_section_display_name)
        )
    }
    private val tvPage by lazy {
        PageEntry(
            pageKey = "flipboard_tv_home",
            presenter = tvPresenter,
            viewHolder = BottomNavViewHolder(activity, bottomNavContainer, R.drawable.ic_bottom_nav_flipboard_tv, R.string.flipboard_tv)
        )
    }
    private val profilePage = PageEntry(
        pageKey = "profile",
        presenter = profilePresenter,
        viewHolder = BottomNavViewHolder(activity, bottomNavContainer, R.drawable.ic_bottom_nav_profile, R.string.profile)
    )
    private val tvTabEnabled = FeatureFlags.isTvTabEnabled()
    /**
     * Each key is both the tab position and the ViewFlipper child index. init adds views in map
     * iteration order, which for mapOf is insertion order, so the keys must stay 0..4 in sequence.
     * Slot 3 holds either TV or notifications, depending on the flag.
     */
    private val pages: Map<Int, PageEntry> = mapOf(
        0 to homePage,
        1 to tocPage,
        2 to searchPage,
        3 to if (tvTabEnabled) tvPage else notificationsPage,
        4 to profilePage,
    )
    /**
     * Starts as home. init then calls selectPage with ignoreIfSame = true, so even when the model
     * index is 0 the home page is still marked selected and activated.
     */
    private var currentPage = pages.values.first()

    val view: View = contentView

    init {
        pages.forEach { (index, page) ->
            viewFlipper.addView(page.presenter.getView())
            val tabView = page.viewHolder.view
            tabView.setOnClickListener {
                // The event is logged only on a real switch. Re-tapping the current tab still
                // calls selectPage, which then takes its deactivate branch.
                if (page != currentPage) {
                    UsageEvent.create(UsageEvent.EventAction.tap_action, UsageEvent.EventCategory.general).apply {
                        set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.home_tab)
                        set(UsageEvent.CommonEventData.method, page.pageKey)
                        set(UsageEvent.CommonEventData.nav_from, currentPage.pageKey)
                    }.submit(true)
                }
                selectPage(index = index, page = page, ignoreIfSame = false, navFromOverride = null)
            }
            bottomNavContainer.addView(tabView)
        }
        val initialIndex = model.currentIndex()
        // A model index outside 0..4 fails construction here rather than showing a blank flipper.
        val initialPage = pages[initialIndex] ?: throw IllegalArgumentException("Invalid page index: $initialIndex")
        selectPage(initialIndex, initialPage, ignoreIfSame = true, navFromOverride = null)

        // Notification counts and the TV red-dot flag arrive through these two callbacks.
        BadgeCountObserver.observe(
            activity,
            ::onNotificationsCountChanged,
            ::showFlipboardTvRedDot
        )
    }

    fun refreshNotifications() {
        if (!tvTabEnabled) notificationsPresenter.refresh()
    }

    fun getCurrentFeedItems(): List<FeedItem>? {
        // Null whenever a tab other than home is showing.
        return (currentPage.presenter as? HomeCarouselPresenter)?.getFeedItems()
    }

    fun getCurrentPageUsageName(): String {
        val presenter = currentPage.presenter
        // TvPresenter has no case, so the TV tab reports "bottom_nav_page_unknown".
        return when (presenter) {
            is HomeCarouselPresenter -> presenter.getUsageName()
            is TocPresenter -> "bottom_nav_page_toc"
            is SearchPresenter -> "bottom_nav_page_search"
            is NotificationsPresenter -> "bottom_nav_page_notifications"
            is ProfilePresenter -> "bottom_nav_page_profile"
            else -> "bottom_nav_page_unknown"
        }
    }

    fun getCurrentSection(): Section? {
        return (currentPage.presenter as? HomeCarouselPresenter)?.getSection()
    }

    fun handleBackPressed(): Boolean {
        // On home, the carousel decides whether to consume the back press. On any other tab the
        // press always switches to home and is reported as handled.
        return when (val presenter = currentPage.presenter) {
            is HomeCarouselPresenter -> {
                presenter.handleBackPressed()
            }
            else -> {
                // Return to the home tab from any other tab
                pages[0]?.let {
                    selectPage(0, it, ignoreIfSame = false, navFromOverride = null)
                }
                true
            }
        }
    }

    fun openPage(pageIndex: Int, navFrom: String?) {
        // An index missing from the map is ignored silently.
        val page = pages[pageIndex] ?: return
        selectPage(index = pageIndex, page = page, ignoreIfSame = false, navFromOverride = navFrom)
    }

    /**
     * ignoreIfSame = true forces the switch path even for the same page and skips deactivating the
     * old presenter; only init uses it, before anything is active. For example, tapping tab 2
     * while on 0 unselects home, deactivates it, stores 2, activates search with "bottom_nav" and
     * shows child 2. Tapping 2 again goes to the else branch.
     */
    private fun selectPage(index: Int, page: PageEntry, ignoreIfSame: Boolean, navFromOverride: String?) {
        if (ignoreIfSame || page != currentPage) {
            currentPage.viewHolder.setSelected(false)

            if (!ignoreIfSame) currentPage.presenter.deactivate()

            currentPage = page
            model.setPage(index)
            page.viewHolder.setSelected(true)
            page.presenter.activate(navFromOverride ?: "bottom_nav")

            viewFlipper.displayedChild = index
        } else {
            deactivate(currentPage)
        }
    }

    /**
     * Runs when the tab already showing is tapped again. Home treats it like a back press; toc,
     * notifications and profile get onDeselected. Search and TV match no case, so nothing happens
     * for them.
     */
    private fun deactivate(page: PageEntry) {
        when (val presenter = page.presenter) {
            is HomeCarouselPresenter -> {
                presenter.handleBackPressed()
            }
            is TocPresenter -> presenter.onDeselected()
            is NotificationsPresenter -> presenter.onDeselected()
            is ProfilePresenter -> presenter.onDeselected()
        }
    }

    private fun onNotificationsCountChanged(count: Int) {
        // With TV on, slot 3 is the TV tab and the notification dot goes on slot 4, the profile
        // tab. With TV off, it goes on the notifications tab at 3.
        val notificationPageIndex = if (tvTabEnabled) 4 else 3
        pages[notificationPageIndex]?.viewHolder?.setDotVisible(count > 0)
    }

    private fun showFlipboardTvRedDot(visible: Boolean) {
        // Only slot 3 holds the TV tab, and only when the flag is on; otherwise the call does
        // nothing.
        if (tvTabEnabled) pages[3]?.viewHolder?.setDotVisible(visible)
    }

    private class PageEntry(val pageKey: String, val presenter: PagePresenter, val viewHolder: BottomNavViewHolder)

    private class BottomNavViewHolder(context: Context, parent: ViewGroup, iconRes: Int, descriptionRes: Int) {
        val view = LayoutInflater.from(context).inflate(R.layout.bottom_nav_view, parent, false)
        private val icon = view.findViewById<ImageView>(R.id.bottom_nav_view_icon)
        private val dot = view.findViewById<View>(R.id.bottom_nav_view_dot)
        private val bottomLine = view.findViewById<View>(R.id.bottom_nav_view_bottom_line)

        init {
            icon.setImageResource(iconRes)
            // Every tab starts in the same dimmed look that setSelected(false) applies.
            icon.alpha = 0.32F
            icon.contentDescription = context.getString(descriptionRes)
        }

        fun setDotVisible(visible: Boolean) {
            dot.visibility = if (visible) View.VISIBLE else View.GONE
        }

        fun setSelected(selected: Boolean) {
            icon.isSelected = selected
            icon.alpha = if (selected) 1F else 0.32F
            // INVISIBLE keeps the line's space, so the tab height does not change between states.
            bottomLine.visibility = if (selected) View.VISIBLE else View.INVISIBLE
        }
    }
}
