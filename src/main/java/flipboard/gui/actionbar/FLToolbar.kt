package flipboard.gui.actionbar

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar
import flipboard.gui.item.WebDetailView
import flipboard.model.FeedItem
import flipboard.reader.R
import flipboard.service.Section
import flipboard.util.ContentActions
import flipboard.util.ViewContexts

/** The item screens' toolbar: navigation, origin section and the item menu (reader view, flip, share). */
class FLToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Toolbar(context, attrs) {
    private var section: Section? = null
    private var item: FeedItem? = null
    private var primaryItem: FeedItem? = null
    private var navFrom: String? = null
    private var showActions = false
    private var webDetailView: WebDetailView? = null

    /**
     * Binds [item] of [section]. With [showMenu] the item menu is shown: flip and share act on the item (from
     * [navFrom]) and reader view opens the attached web page's reader, unless a caller sets its own listener.
     * Reader view shows when [primaryItem] has an article, and always without [showActions] (the reader view's own
     * toolbar). [canReply]: no reply item here.
     */
    fun bindItem(section: Section, item: FeedItem, showMenu: Boolean, canReply: Boolean, primaryItem: FeedItem, navFrom: String, showActions: Boolean) {
        this.section = section
        this.item = item
        this.primaryItem = primaryItem
        this.navFrom = navFrom
        this.showActions = showActions
        menu.clear()
        if (showMenu) {
            inflateMenu(R.menu.item_toolbar)
            setOnMenuItemClickListener { menuItem ->
                val activity = ViewContexts.getActivity(this)
                when (menuItem.itemId) {
                    R.id.menu_flip -> ContentActions.openSectionFlip(activity, null, section, item, navFrom, null)
                    R.id.menu_share_system -> ContentActions.shareItem(activity, item, section, navFrom)
                    R.id.menu_reader_view_mode -> webDetailView?.openReaderView(section) ?: return@setOnMenuItemClickListener false
                    else -> return@setOnMenuItemClickListener false
                }
                true
            }
        }
        updateMenuVisibility()
    }

    fun updateMenuVisibility() {
        menu.findItem(R.id.menu_reader_view_mode)?.isVisible = !showActions || primaryItem?.getArticle()?.url != null
    }

    /** Called after a page change: the bound item's menu is brought up to date. */
    fun refreshMenu() = updateMenuVisibility()

    /** The navigation button first goes back in [view]'s history. */
    fun attachWebDetailView(view: WebDetailView, section: Section?, navFrom: String) {
        webDetailView = view
        this.section = section
        this.navFrom = navFrom
    }

    /**
     * With [show], a back button: it goes back in an attached web page, else closes the screen
     * ([goBack]: like Back, otherwise finishing it). [returnTo] names the app the user came from.
     */
    fun setupNavigation(show: Boolean, goBack: Boolean, returnTo: String?) {
        if (!show) {
            navigationIcon = null
            return
        }
        setNavigationIcon(R.drawable.abc_ic_ab_back_material)
        navigationContentDescription = returnTo
        setNavigationOnClickListener {
            if (webDetailView?.goBack() != true) {
                val activity = ViewContexts.getActivity(this)
                if (goBack) activity.onBackPressed() else activity.finish()
            }
        }
    }

    /** Shows where the item was opened from: [buttonTitle], else the section's title. */
    fun showOriginSection(section: Section, navFrom: String?, buttonTitle: String?) {
        subtitle = buttonTitle ?: section.getTitle()
    }

    companion object {
        const val SAVE_IMAGE_ID = R.id.menu_save_image
    }
}
