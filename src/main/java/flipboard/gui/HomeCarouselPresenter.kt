package flipboard.gui

import android.view.View
import androidx.viewpager.widget.ViewPager
import flipboard.activities.FlipboardActivity
import flipboard.gui.board.HomeCarouselAdapter
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section

/** The phone home's first tab: a carousel of the cover and the user's sections. */
class HomeCarouselPresenter(activity: FlipboardActivity) : PagePresenter {
    private val pager = HomeCarouselViewPager(activity)
    private val adapter = HomeCarouselAdapter(activity)

    init {
        adapter.setSections(FlipboardManager.instance.user.sections)
        pager.adapter = adapter
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            private var shown = pager.currentItem

            override fun onPageSelected(position: Int) {
                if (pager.active) adapter.getPageAt(shown)?.setPageActive(false, true)
                shown = position
                // The adapter learns the new page in setPrimaryItem, during the next layout.
                pager.post { if (pager.active) pager.onActiveChanged(true) }
            }
        })
    }

    override fun getView(): View = pager

    override fun activate(navFrom: String) {
        adapter.setSections(FlipboardManager.instance.user.sections)
        pager.onActiveChanged(true)
    }

    override fun deactivate() {
        pager.onActiveChanged(false)
    }

    fun getSection(): Section? = adapter.getPageAt(pager.currentItem)?.section

    fun getFeedItems(): List<FeedItem>? = getSection()?.items

    fun getUsageName(): String = if (pager.currentItem == adapter.getCoverPageIndex()) "home_carousel_cover" else "home_carousel_section"

    /** From a section page, back scrolls to the cover; at the cover there is nothing to do. */
    fun handleBackPressed(): Boolean {
        if (pager.currentItem == adapter.getCoverPageIndex()) return false
        pager.scrollToItem(adapter.getCoverPageIndex(), BACK_SCROLL_DURATION)
        return true
    }

    private companion object {
        const val BACK_SCROLL_DURATION = 400
    }
}
