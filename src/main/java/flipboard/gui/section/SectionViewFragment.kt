/*
 * Shows one section as a flippable page inside a fragment. The section id and navigation details
 * arrive as fragment arguments written by newInstance. onCreate finds the section, either from
 * memory or by loading the section list, and builds a SectionPresenter. onCreateView then takes
 * its views from that presenter and, when pull-for-more is on, wraps them in a refresh layout
 * whose spinner follows the section's load events. Lifecycle callbacks pass visibility and
 * destruction on to the presenter, and any unfollow or board deletion closes the host activity.
 */
package flipboard.gui.section

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import core.app.R
import core.rx.observeOnMain
import flipboard.toolbox.rx.ResultCallback
import flipboard.activities.FlipboardFragment
import flipboard.activities.FlipboardPageFragment
import flipboard.gui.SectionRefreshLayout
import flipboard.io.SectionFeedLoader
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.User
import flipboard.util.bindTo

/** Fragment for flipping through the items in a section  */
class SectionViewFragment : FlipboardPageFragment() {

    /** Section presenter  */
    var presenter: SectionPresenter? = null
        /**
         * Only initPresenter assigns it, so it stays null until a matching section is found.
         */
        private set

    /**
     * The navigationFrom if any.
     */
    val navFrom: String? by FlipboardFragment.StringArgument("nav_from")

    /**
     * The navigationFromSectionID or null if none.
     */
    private val navFromSectionId: String? by FlipboardFragment.StringArgument("extra_nav_from_section_id")

    /**
     * The navigationFromItemID or null if none.
     */
    private val navFromItemId: String? by FlipboardFragment.StringArgument("extra_nav_from_item_id")

    /**
     * If toolbar should be shown.
     */
    private val showToolbar: Boolean by FlipboardFragment.BooleanArgument("show_toolbar")

    /**
     * If the app was launched from a different app.
     */
    private val launchedFromOtherApp: Boolean by FlipboardFragment.BooleanArgument("extra_launched_from_samsung")

    /** The current section identifier.  */
    val sectionId: String? by FlipboardFragment.StringArgument("sid")

    /** Section to show  */
    private var section: Section? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sid = sectionId
        // Without a section id there is nothing to show, so the activity is finished and the
        // return also skips the event bus subscription below.
        if (sid == null) {
            getFlipboardActivity()?.finish()
            return
        } else {
            // A section already known to the manager lets the presenter be built at once, before
            // onCreateView runs.
            val section = FlipboardManager.instance.sectionManager.findSection(sid)
            if (section != null) {
                initPresenter(section)
                this.section = section
            } else {
                // Otherwise the section list is loaded asynchronously, and the presenter is built
                // later on the main thread.
                SectionFeedLoader.loadSections()
                        .observeOnMain()
                        .bindTo(this)
                        .doOnNext { sections ->
                            val matchingSection = sections.firstOrNull { it.matchesId(sid) }
                            // The first loaded section whose matchesId accepts sid is used, and
                            // finding none, or a load error, finishes the activity.
                            if (matchingSection != null) {
                                initPresenter(matchingSection)
                                this.section = matchingSection
                            } else {
                                getFlipboardActivity()?.finish()
                            }
                        }
                        .doOnError { getFlipboardActivity()?.finish() }
                        .subscribe(ResultCallback())
            }
        }
        // Any unfollow or board deletion reported for the user closes the host activity, not only
        // one that concerns this section.
        User.eventBus.events()
                .filter(BoardEventFilter)
                .bindTo(this)
                .observeOnMain()
                .doOnNext {
                    getFlipboardActivity()?.finish()
                }
                .subscribe()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val presenterBundle = presenter?.saveState()
        // Saved under "section_presenter", which onCreateView reads back, and a null presenter
        // stores a null bundle.
        outState.putBundle("section_presenter", presenterBundle)
    }

    /**
     * Initialize the fragment with the given section.
     */
    private fun initPresenter(section: Section) {
        val fromSectionId = navFromSectionId
        // The originating section is looked up only when a navFromSectionId argument was given,
        // and it stays null if the manager does not have it.
        val navFromSection = if (fromSectionId == null) null else FlipboardManager.instance.sectionManager.findSection(fromSectionId)
        var flipItem: FeedItem? = null
        // The originating item is searched for only inside a found originating section, so
        // flipItem is null whenever navFromSection is.
        if (navFromSection != null) {
            flipItem = navFromSection.findItemById(navFromItemId)
        }
        // navFrom falls back to "unknown", and the horizontal flipper is requested only when the
        // manager allows it and the section is not special; the trailing lambda hands the
        // presenter the current activity each time it asks.
        presenter = SectionPresenter(navFrom ?: "unknown",
                navFromSection,
                flipItem,
                showToolbar,
                section,
                true,
                FlipboardManager.instance.shouldShowHorizontalFlipper() && !section.isSpecialSection(),
                launchedFromOtherApp,
                false,
                isInFragment = true) { getFlipboardActivity() }
    }

    /**
     * Create the fragment view for the section.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // No view is made until a presenter exists, for example while the asynchronous section
        // load is still pending.
        val presenter = presenter ?: return null
        val section = section
        if (section == null || container == null) {
            return null
        }
        // State saved by onSaveInstanceState is restored before any view is requested, and on
        // first creation null is passed.
        presenter.restoreState(if (savedInstanceState == null)
            null
        else
            savedInstanceState.getBundle("section_presenter"))
        // The flip view gets a fixed id and the presenter's orientation, and is registered with
        // the host activity.
        val flipView = presenter.getFlipView()
        flipView.id = R.id.section_flip_view
        flipView.orientation = presenter.orientation
        getFlipboardActivity()?.setFlipView(flipView)
        if (FlipboardManager.instance.shouldShowReaderPullForMore()) {
            // With pull-for-more enabled, the flip view is wrapped in a refresh layout so a
            // pull-down can reload the section.
            val swipeRefreshLayout = SectionRefreshLayout(container.context)
            swipeRefreshLayout.addView(presenter.getFlipView())
            // The spinner travels from spacing_32 down by home_carousel_pull_to_refresh_offset, so
            // with values of 32 and 100 pixels it would move from 32 to 132.
            val progressStartOffset = container.context.resources.getDimensionPixelSize(R.dimen.spacing_32)
            swipeRefreshLayout.setProgressViewOffset(false, progressStartOffset,
                    progressStartOffset + container.context.resources.getDimensionPixelOffset(R.dimen.home_carousel_pull_to_refresh_offset))
            swipeRefreshLayout.setColorSchemeResources(R.color.brand_red)
            swipeRefreshLayout.setOnRefreshListener(SectionRefreshListener(section, swipeRefreshLayout))
            // The section's item events drive the spinner: load-more events are dropped, and the
            // rest reach RefreshStateConsumer on the main thread, bound to the refresh layout.
            section.itemEventBus.events()
                    .bindTo(swipeRefreshLayout)
                    .filter(NotLoadMoreFilter)
                    .observeOnMain()
                    .subscribe(RefreshStateConsumer(swipeRefreshLayout))
            return swipeRefreshLayout
        } else {
            // Without pull-for-more, the presenter's own content view is returned unwrapped.
            return presenter.getContentView()
        }
    }

    override fun onPause() {
        // The presenter is hidden before the base pause runs and shown again only after the base
        // resume in onResume.
        presenter?.setVisible(false, true)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        presenter?.setVisible(true, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the presenter after the base fragment has been destroyed.
        presenter?.onDestroy()
    }

    companion object {
        fun newInstance(sectionId: String, navFrom: String,
                        navFromSectionId: String?, navFromItemId: String?,
                        showToolbar: Boolean, launchedFromOtherApp: Boolean): SectionViewFragment {

            // Each key written here must match the key of the argument delegate that reads it, for
            // example "sid" for sectionId.
            val arguments = Bundle(2)
            arguments.putString("sid", sectionId)
            arguments.putString("nav_from", navFrom)
            arguments.putString("extra_nav_from_section_id", navFromSectionId)
            arguments.putString("extra_nav_from_item_id", navFromItemId)
            arguments.putBoolean("show_toolbar", showToolbar)
            arguments.putBoolean("extra_launched_from_samsung", launchedFromOtherApp)
            val fragment = SectionViewFragment()
            fragment.arguments = arguments
            return fragment
        }
    }
}
