/*
 * Shows the placeholder row that a section feed uses when it has nothing to list. setLoading picks
 * the title, subtitle, spinner and action button from the network state, the loading flag and the
 * section's properties, checked in a fixed priority order. section must be assigned before
 * setLoading is called with false while online. The SectionItem methods are stubs: the view binds
 * no item, never has a selection and returns itself as its view.
 */
package flipboard.gui

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import flipboard.activities.FlipboardActivity
import flipboard.activities.MuteActivity
import flipboard.gui.board.BoardHelper
import flipboard.gui.section.SectionNavigator
import flipboard.gui.section.item.SectionItem
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SectionSaver
import flipboard.util.ContentNavigator
import flipboard.util.ViewContexts
import core.app.R

class NoContentView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), SectionItem {

    /**
     * Read only past the offline and loading early returns, so it can stay unset while those cases
     * apply, but a later read throws if it was never assigned.
     */
    lateinit var section: Section

    /**
     * The views are looked up by id on every call, so the layout must contain all four ids.
     */
    fun setLoading(loading: Boolean) {
        val textView = findViewById<TextView>(R.id.no_content_text)
        val subTitle = findViewById<TextView>(R.id.no_content_subtitle)
        val busy = findViewById<View>(R.id.no_content_busy)
        val noContentButton = findViewById<FLButton>(R.id.no_content_button)

        // Checked before the loading flag, so an offline device shows the network message even
        // while loading.
        if (!FlipboardManager.instance.networkManager.isConnected()) {
            textView.setText(R.string.network_not_available)
            busy.visibility = View.GONE
            return
        }

        if (loading) {
            textView.setText(R.string.loading)
            subTitle.visibility = View.GONE
            busy.visibility = View.VISIBLE
            return
        }

        when {
            section.isSpecialSection("sharedWithYou") -> {
                textView.setText(R.string.no_shared_articles_title)
                noContentButton.visibility = View.GONE
            }
            section.isSpecialSection("flipsByFriends") -> {
                textView.setText(R.string.flip_feed_empty_placeholder)
                subTitle.visibility = View.GONE
                noContentButton.visibility = View.VISIBLE
                noContentButton.setText(R.string.find_people_to_follow_button)
                // Opens the current user's own profile, tagged "flip_feed".
                noContentButton.setOnClickListener { ContentNavigator.openUserProfile(context, FlipboardManager.instance.user.uid, "flip_feed") }
            }
            section.hasHiddenItems() -> {
                textView.setText(R.string.hidden_items_alert_title)
                // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being
                // scaled a second time.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.no_content_title_text_size_small))
                subTitle.visibility = View.VISIBLE
                subTitle.setText(R.string.hidden_items_message)
                noContentButton.visibility = View.VISIBLE
                noContentButton.setText(R.string.manage_muted_sources_button)
                noContentButton.setOnClickListener {
                    // The cast requires the hosting context to be a FlipboardActivity.
                    val flipboardActivity = context as FlipboardActivity
                    // Request code 4; whatever resultCode comes back, the section is passed to
                    // SectionSaver.updateSection with false.
                    flipboardActivity.startActivityForResultCallback(Intent(context, MuteActivity::class.java), 4, object : FlipboardActivity.ActivityResultCallback {
                        override fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
                            SectionSaver.updateSection(section, false)
                        }
                    })
                }
            }
            // Applies only when a magazine with the same remoteid is among the user's magazines;
            // other magazines fall through to the error or default text.
            section.isMagazine && FlipboardManager.instance.user.getAllMagazines().find { it.remoteid == section.remoteid } != null -> {
                textView.setText(R.string.magazine_empty_state_title)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.no_content_title_text_size_small))
                subTitle.visibility = View.VISIBLE
                subTitle.setText(R.string.magazine_empty_state_description)
                noContentButton.visibility = View.VISIBLE
                noContentButton.setText(R.string.view)
                noContentButton.setOnClickListener {
                    // Shows the board, adds the section to it, then opens the section by remoteid,
                    // in that order.
                    BoardHelper.showBoard(ViewContexts.getFlipboardActivity(this@NoContentView), section)
                    BoardHelper.addToBoard(section)
                    SectionNavigator.openSection(section.remoteid)
                }
            }
            section.errorMessage != null -> {
                textView.text = section.errorMessage
                noContentButton.visibility = View.GONE
                subTitle.visibility = View.GONE
            }
            else -> {
                textView.setText(R.string.toc_no_items_error_msg)
                noContentButton.visibility = View.GONE
                subTitle.visibility = View.GONE
            }
        }
        // Reached only on the online, not-loading path, after any branch.
        busy.visibility = View.GONE
    }

    /**
     * No-op because this row holds no items to click or bind.
     */
    override fun setOnItemClickListener(position: Int, clickListener: View.OnClickListener) {}

    override fun bindItem(section: Section, item: FeedItem) {}

    override fun hasSelection(): Boolean {
        return false
    }

    override fun isItemSelected(position: Int): Boolean {
        return false
    }

    /**
     * The Nothing? return type means the result can only ever be null.
     */
    override fun getItem(): Nothing? {
        return null
    }

    override fun getView(): View {
        return this
    }
}
