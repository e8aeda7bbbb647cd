/*
 * Keeps the filter, query, sort order and scroll position in the model, so they outlast this view,
 * and rebuilds the list from them in refresh. Each edit through the options, typing or a toggle
 * tap, writes the model first and then refreshes. Refresh filters the user's sections by kind and
 * title, can sort them by title, caps them at maxItems and restores the saved position. A tap
 * records the row as the position and opens the section by its remote id.
 */
package flipboard.gui.personal

import android.view.View
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import core.app.R
import flipboard.activities.FlipboardActivity
import flipboard.gui.section.SectionNavigator
import flipboard.service.FlipboardManager
import flipboard.service.Section

/**
 * The user's sections as a list, filtered, searched and sorted by the model's settings; a tap opens
 * the section. With options shown, a query field and filter and sort toggles edit those settings.
 */
class PersonalView(
    private val activity: FlipboardActivity,
    private val model: OptionsListener,
    showOptions: Boolean,
    inTabletToc: Boolean,
    private val maxItems: Int = Int.MAX_VALUE,
) {
    interface OptionsListener {
        var filter: Filter
        var query: CharSequence
        var sortOrder: SortOrder
        var position: Int
    }

    enum class Filter { ALL, MAGAZINES }

    enum class SortOrder { USER_DEFINED, TITLE }

    private val list = ListView(activity)
    private var shown: List<Section> = emptyList()
    /**
     * Does nothing without options; with options, it relabels the toggles from the model on each
     * refresh.
     */
    private var updateToggles: () -> Unit = {}
    val view: View = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }

    init {
        val root = view as LinearLayout
        if (showOptions) {
            val queryField = EditText(activity)
            queryField.setHint(R.string.home_search_hint)
            queryField.setText(model.query)
            queryField.doAfterTextChanged {
                model.query = it.toString()
                refresh()
            }
            // Steps to the next enum value and wraps around: ALL gives (0 + 1) % 2 = 1, which is
            // MAGAZINES, and MAGAZINES gives 0, which is ALL.
            val filterToggle = toggle { model.filter = Filter.values()[(model.filter.ordinal + 1) % Filter.values().size] }
            val sortToggle = toggle { model.sortOrder = SortOrder.values()[(model.sortOrder.ordinal + 1) % SortOrder.values().size] }
            val options = LinearLayout(activity)
            options.addView(queryField, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            options.addView(filterToggle)
            options.addView(sortToggle)
            root.addView(options)
            updateToggles = {
                filterToggle.setText(if (model.filter == Filter.ALL) R.string.home_filter_all else R.string.home_filter_magazines)
                sortToggle.setText(if (model.sortOrder == SortOrder.TITLE) R.string.home_sort_title else R.string.home_sort_user)
            }
        }
        // The tablet TOC page draws its rows without separators.
        if (inTabletToc) list.dividerHeight = 0
        root.addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        list.setOnItemClickListener { _, _, index, _ ->
            model.position = index
            SectionNavigator.openSection(shown[index].remoteid)
        }
        list.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // The position is saved only when scrolling stops, not on every scroll frame.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) model.position = view.firstVisiblePosition
            }

            override fun onScroll(view: AbsListView, first: Int, visible: Int, total: Int) = Unit
        })
        refresh()
    }

    private fun toggle(onTap: () -> Unit) = TextView(activity).apply {
        setPadding(24, 0, 24, 0)
        setOnClickListener {
            onTap()
            refresh()
        }
    }

    /** Re-reads the user's sections and shows them with the current settings. */
    fun refresh() {
        updateToggles()
        // Trimmed, so a query of only spaces counts as empty and shows every section.
        val query = model.query.toString().trim()
        var sections = FlipboardManager.instance.user.sections.filter {
            (model.filter == Filter.ALL || it.isMagazine) && (query.isEmpty() || it.getTitle().contains(query, ignoreCase = true))
        }
        // Lowercasing makes the title sort ignore case. The user-defined order keeps the order in
        // which the user's sections come.
        if (model.sortOrder == SortOrder.TITLE) sections = sections.sortedBy { it.getTitle().lowercase() }
        // shown holds exactly the adapter's rows, so a tapped index picks the right section.
        shown = sections.take(maxItems)
        list.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, shown.map { it.getTitle() })
        // Clamps the saved position to the rows: 10 with 3 rows selects 2, and with no rows -1
        // becomes 0.
        list.setSelection(model.position.coerceAtMost(shown.size - 1).coerceAtLeast(0))
    }

    /** Shows the list from its first row. */
    fun scrollToTop() {
        model.position = 0
        list.setSelection(0)
    }

    /** Keeps the first row shown for the next refresh. */
    fun savePosition() {
        // Stored in the model, and refresh reads it back when it sets the selection.
        model.position = list.firstVisiblePosition
    }
}
