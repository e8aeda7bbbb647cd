/*
 * Drives a flip view whose pages come from the section's items: the adapter builds one
 * title-and-author page per item, or a single no-content page while the list is empty. The
 * constructor subscribes to the section's item events, to reading-time events and to flip events.
 * These keep the pages current, add up reading time, refresh the section on an overflip at the
 * first page and fetch more items near the end. getFlipView creates the view lazily and opens it
 * at startIndex, which the flipped-to item or a restored state sets. onDestroy disposes every
 * subscription.
 */
package flipboard.gui.section

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import core.app.R
import core.rx.observeOnMain
import flipboard.activities.DetailActivity
import flipboard.activities.FlipboardActivity
import flipboard.activities.ItemActivity
import flipboard.app.flipping.FlipEventBus
import flipboard.flip.ActivationHelper
import flipboard.flip.FlipPagerAdapter
import flipboard.flip.FlipView
import flipboard.gui.NoContentView
import flipboard.gui.board.hideFranchise
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.service.SectionFetcher
import flipboard.service.SectionSaver
import io.reactivex.disposables.CompositeDisposable

/** The pages of a section: one page per item, or its empty state. */
class SectionPresenter(private val navFrom: String,
                       navFromSection: Section?,
                       flipItem: FeedItem?,
                       private val showToolbar: Boolean,
                       private val section: Section,
                       loadIfEmpty: Boolean,
                       horizontalFlip: Boolean,
                       launchedFromOtherApp: Boolean,
                       resetToFirstPage: Boolean,
                       isInFragment: Boolean,
                       private val activityProvider: () -> FlipboardActivity?) {
    private var flipView: FlipView? = null
    private var startIndex = 0
    private var noContentView: NoContentView? = null
    private var detailTime = 0L
    private val subscriptions = CompositeDisposable()

    private val adapter = object : FlipPagerAdapter() {
        // At least one page, so an empty section still shows its no-content page: 0 items give 1
        // page, and 5 items give 5.
        override fun getCount() = Math.max(section.items.size, 1)

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflater = LayoutInflater.from(container.context)
            val items = section.items
            // With no items the only page is the no-content view, kept in noContentView so a
            // load-started event can switch it to loading without rebuilding the page.
            val view = if (items.isEmpty()) {
                (inflater.inflate(R.layout.section_no_content, container, false) as NoContentView).also {
                    it.section = section
                    it.setLoading(section.isLoading)
                    noContentView = it
                }
            } else {
                val item = items[position]
                inflater.inflate(R.layout.section_item_page, container, false).also {
                    it.findViewById<TextView>(R.id.section_item_title).text = item.title
                    it.findViewById<TextView>(R.id.section_item_text).text = item.authorDisplayName
                    it.setOnClickListener { openItem(item) }
                    val source = item.topicSectionLink
                    // The long-press action is attached only on the user's own board and only when
                    // the item carries a topic link, whose title falls back to an empty string.
                    if (section.isUsersBoard() && source != null) it.setOnLongClickListener { hideFranchise(activityProvider()!!, section, item, source, source.title.orEmpty()); true }
                }
            }
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Forgets the no-content view when the pager discards it, so later load events do not
            // touch a removed page.
            if (obj === noContentView) noContentView = null
            container.removeView(obj as View)
        }

        override fun isViewFromObject(view: View, obj: Any) = view === obj
    }

    init {
        if (!resetToFirstPage && flipItem != null) {
            // indexOfFirst yields -1 when the item is not in the list, and max turns that into
            // page 0. For example, an item at index 3 opens page 3, and an item not found opens
            // page 0.
            startIndex = Math.max(0, section.items.indexOfFirst { it.id == flipItem.id })
        }
        // Events are handled on the main thread. A load start only switches an empty page to
        // loading; any other event rebuilds the pages from section.items.
        subscriptions.add(section.itemEventBus.events().observeOnMain().subscribe { event ->
            if (event is Section.ItemEvent.LoadStarted) noContentView?.setLoading(true) else adapter.notifyDataSetChanged()
            // A load that leaves the user on one of the last two pages goes on to the next page.
            if (event is Section.ItemEvent.LoadFinished) fetchNextPageNear(flipView?.currentViewIndex ?: startIndex)
        })
        // Reading time reported for this section by the detail screen adds up in detailTime, which
        // onDestroy logs.
        subscriptions.add(SectionEvents.timeSpent.events().filter { it.sectionId == section.sectionId }.subscribe { detailTime += it.timeSpent })
        // Comparing the source with this presenter's flip view ignores events from other flip
        // views; an overflip while on page 0 refreshes the section.
        subscriptions.add(FlipEventBus.events().filter { it.source === flipView && it.type == FlipEventBus.Type.OVERFLIP && flipView?.currentViewIndex == 0 }
                .subscribe { SectionSaver.refreshSection(section, false) })
        // After each finished flip, the new page index decides whether the next page of items is
        // fetched.
        subscriptions.add(FlipEventBus.events().filter { it.source === flipView && it.type == FlipEventBus.Type.FLIP_FINISHED }
                .subscribe { fetchNextPageNear(flipView!!.currentViewIndex) })
        // Only an empty section is fetched here, and only when the caller asks, so reopening a
        // filled section does not reload it.
        if (loadIfEmpty && !section.hasItems()) SectionFetcher.fetch(section, false)
        // Once the screen is built, its bar shows the section; a fragment that built no view while
        // the section was being looked up is rebuilt.
        if (isInFragment) Handler(Looper.getMainLooper()).post {
            (activityProvider() as? SectionActivity)?.showSection(section)
            val manager = activityProvider()?.supportFragmentManager
            val fragment = manager?.fragments?.firstOrNull { it is SectionViewFragment && it.presenter === this }
            if (fragment != null && fragment.isAdded && fragment.view == null) {
                manager.beginTransaction().detach(fragment).commit()
                manager.beginTransaction().attach(fragment).commit()
            }
        }
    }

    /** On one of the last two pages, the next page is fetched (while the feed has more). */
    private fun fetchNextPageNear(index: Int) {
        // With 10 items, pages 8 and 9 trigger a fetch. With 0 or 1 item, every index does,
        // because size - 2 is negative.
        if (index >= section.items.size - 2) SectionFetcher.fetch(section, true)
    }

    /** Horizontal only when asked for (the global setting, on a section that is not special). */
    val orientation = if (horizontalFlip) FlipView.Orientation.HORIZONTAL else FlipView.Orientation.VERTICAL

    /**
     * The view is built on the first call and reused afterwards. That first call needs
     * activityProvider to return an activity.
     */
    fun getFlipView(): FlipView = flipView ?: FlipView(activityProvider()!!).also {
        flipView = it
        it.orientation = orientation
        it.setAdapter(adapter)
        it.flipTo(startIndex)
    }

    fun getContentView(): View {
        // Without a toolbar the flip view is the whole content. With one, a height of 0 and a
        // weight of 1 give the flip view all the height left under the toolbar.
        if (!showToolbar) return getFlipView()
        val layout = LinearLayout(getFlipView().context)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(Toolbar(layout.context).also { it.title = section.title })
        layout.addView(getFlipView(), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        return layout
    }

    /**
     * Saves the page on screen under "current_page", or startIndex when no flip view exists yet.
     */
    fun saveState(): Bundle? = Bundle().also { it.putInt("current_page", flipView?.currentViewIndex ?: startIndex) }

    fun restoreState(state: Bundle?) {
        // A missing bundle or key keeps the current startIndex. An existing flip view moves at
        // once; otherwise the index waits for getFlipView.
        startIndex = state?.getInt("current_page", startIndex) ?: startIndex
        flipView?.flipTo(startIndex)
    }

    fun setVisible(visible: Boolean, notifyPages: Boolean) {
        if (visible) section.markVisited()
        // Page activation is passed on only when the caller asks; marking the section visited
        // depends only on visibility.
        if (notifyPages) ActivationHelper.setActive(flipView, visible)
    }

    fun onDestroy() {
        subscriptions.dispose()
        // The subscriptions are disposed first, so no later event changes detailTime or the views.
        log.debug("section %s: %d ms read in detail", section.sectionId, detailTime)
    }

    private fun openItem(item: FeedItem) {
        // Nothing opens once the activity is gone. The detail screen gets the section id, the item
        // id and the origin as extras.
        val activity = activityProvider() ?: return
        activity.startActivity(Intent(activity, DetailActivity::class.java)
                .putExtra(ItemActivity.EXTRA_SECTION_ID, section.sectionId)
                .putExtra("extra_current_item", item.id)
                .putExtra("flipboard_nav_from", navFrom))
    }
}
