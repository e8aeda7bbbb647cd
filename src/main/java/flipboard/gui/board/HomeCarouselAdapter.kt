/*
 * Maps pager positions to pages: position 0 is the cover, and position n above 0 shows
 * sections[n-1], so the count is the number of sections plus one. Each instantiated page is kept
 * in pages under its position, so getCoverPage and getPageAt reach live pages. destroyItem drops
 * the entry and destroys the page's presenter. setPrimaryItem records the pager's current position
 * for getCurrentPageIndex.
 */
package flipboard.gui.board

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import core.app.R
import flipboard.activities.FlipboardActivity
import flipboard.flip.ActivationHelper
import flipboard.gui.section.SectionPresenter
import flipboard.gui.toc.CoverPage
import flipboard.service.Section

/** The phone carousel's pages: the cover, then one page per section showing its items. */
class HomeCarouselAdapter(private val activity: FlipboardActivity) : PagerAdapter() {
    private var sections: List<Section> = emptyList()
    private val pages = HashMap<Int, Page>()
    private var currentIndex = 0

    /** A page of the carousel; section pages show their section through a SectionPresenter. */
    class Page(private val view: View, val section: Section?, private val presenter: SectionPresenter?) {
        fun getView(): View = view

        fun setPageActive(active: Boolean, notifyPages: Boolean) {
            if (presenter != null) presenter.setVisible(active, notifyPages) else ActivationHelper.setActive(view, active)
        }

        fun destroy() = presenter?.onDestroy()
    }

    /** Shows these sections; the pages are rebuilt only when the list changed. */
    fun setSections(newSections: List<Section>) {
        // List equality compares element by element, so an equal list in a new instance causes no
        // rebuild.
        if (newSections == sections) return
        // A copy, so later changes to the caller's list cannot shift positions the pager already
        // holds.
        sections = newSections.toList()
        notifyDataSetChanged()
    }

    fun getCurrentPageIndex(): Int = currentIndex

    fun getCoverPageIndex(): Int = 0

    fun getCoverPage(): Page? = pages[0]

    fun getPageAt(index: Int): Page? = pages[index]

    override fun getCount(): Int = sections.size + 1

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = if (position == 0) {
            val cover = activity.layoutInflater.inflate(R.layout.tablet_cover_page, container, false) as CoverPage
            cover.bind()
            Page(cover, null, null)
        } else {
            val section = sections[position - 1]
            val presenter = SectionPresenter("home_carousel", null, null, true, section, true, false, false, false, isInFragment = false) { activity }
            Page(presenter.getContentView(), section, presenter)
        }
        pages[position] = page
        container.addView(page.getView())
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val page = obj as Page
        // The entry is removed only if it still holds this page, so a page created again at the
        // same position is kept.
        if (pages[position] === page) pages.remove(position)
        page.destroy()
        container.removeView(page.getView())
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        currentIndex = position
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = (obj as Page).getView() === view

    /** Pages whose section moved or went away are rebuilt. */
    override fun getItemPosition(obj: Any): Int {
        val page = obj as Page
        if (page.section == null) return 0
        val index = sections.indexOf(page.section)
        // Example: a page whose section now sits at index 2 moves to position 3; the cover stays
        // at 0.
        return if (index < 0) POSITION_NONE else index + 1
    }
}
