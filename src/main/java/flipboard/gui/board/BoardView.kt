/*
 * Lays out a header row with a title and a close label, a list that fills the remaining height,
 * and two link rows, then fills the list from BoardHelper.loadBoard. Each load disposes the
 * previous subscription and shows a loading title. It then shows either the filtered sections or a
 * network error title. show stores the section list and builds the adapter from the same list in
 * the same order, so the tap handler can map a row index straight back to its section.
 */
package flipboard.gui.board

import android.content.Intent
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import core.app.R
import flipboard.activities.AboutActivity
import flipboard.activities.FlipboardActivity
import flipboard.activities.SocialNetworksActivity
import flipboard.gui.section.SectionNavigator
import flipboard.service.FlipboardManager
import flipboard.service.Section
import io.reactivex.disposables.Disposable

/** A board's sections, read from the content server; a tap opens one and closes the board. Below them, the accounts list and About. */
class BoardView(private val activity: FlipboardActivity, private val onClose: () -> Unit) : LinearLayout(activity) {
    private val title = TextView(activity)
    private val list = ListView(activity)
    private var sections: List<Section> = emptyList()
    /**
     * Only the latest load is held; disposing it stops an older, slower load from overwriting a
     * newer result.
     */
    private var pending: Disposable? = null

    init {
        orientation = VERTICAL
        val header = LinearLayout(activity)
        title.textSize = 20f
        header.addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        header.addView(TextView(activity).apply {
            setText(R.string.home_close)
            setOnClickListener { onClose() }
        })
        addView(header)
        // Height 0 with weight 1 gives the list whatever height the header and link rows leave.
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        for ((label, screen) in listOf(R.string.your_accounts to SocialNetworksActivity::class.java, R.string.about_screen_title to AboutActivity::class.java)) {
            addView(TextView(activity, null, 0, R.style.AboutLink).apply {
                setText(label)
                setOnClickListener { activity.startActivity(Intent(activity, screen)) }
            })
        }
        list.setOnItemClickListener { _, _, index, _ ->
            SectionNavigator.openSection(sections[index].remoteid)
            onClose()
        }
    }

    /** Shows the sections of the board [boardId]; "toc" is the user's whole table of contents. */
    fun loadSection(boardId: String) {
        pending?.dispose()
        title.setText(R.string.loading)
        // On success, show replaces the loading title with the account name. On error the error
        // text stays and the previous list is left as it was.
        pending = BoardHelper.loadBoard().subscribe({ sections ->
            show(sections.filter { boardId == "toc" || it.boardId == boardId })
        }, {
            title.setText(R.string.network_not_available)
        })
    }

    /** Drops the board and any load still pending. */
    fun clear() {
        pending?.dispose()
        show(emptyList())
    }

    private fun show(boardSections: List<Section>) {
        sections = boardSections
        // With no account of that type, a generic title is shown instead.
        title.text = FlipboardManager.instance.user.getAccount("flipboard")?.name ?: activity.getString(R.string.fl_account_edit_title)
        list.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, boardSections.map { it.getTitle() })
    }
}
