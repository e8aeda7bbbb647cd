/*
 * Runs a section search as the user types and lists the titles of the sections found; tapping a
 * row opens that section. Each text change trims the query and disposes the search still running
 * before it starts another, so only the newest answer fills the list. An empty query or a failed
 * search empties the list. The results and the adapter rows are set from the same list, so a
 * tapped row index picks the matching section.
 */
package flipboard.gui.discovery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import androidx.core.widget.doAfterTextChanged
import core.app.R
import flipboard.activities.FlipboardActivity
import flipboard.gui.PagePresenter
import flipboard.gui.section.SectionNavigator
import flipboard.service.FlipboardManager
import flipboard.service.Section
import core.util.ClipboardHelper
import flipboard.toolbox.io
import io.reactivex.disposables.Disposable

/** A query field whose results, the content server's matching sections, open on tap. */
class SearchPresenter(private val activity: FlipboardActivity, container: ViewGroup?) : PagePresenter {
    private val view = LayoutInflater.from(activity).inflate(R.layout.search_presenter, container, false)
    private val queryField = view.findViewById<EditText>(R.id.search_query)
    private val resultList = view.findViewById<ListView>(R.id.search_results)
    private var results: List<Section> = emptyList()
    private var pending: Disposable? = null

    init {
        queryField.doAfterTextChanged { search(it.toString().trim()) }
        resultList.setOnItemClickListener { _, _, index, _ -> SectionNavigator.openSection(results[index].remoteid) }
    }

    override fun getView(): View = view

    override fun activate(navFrom: String) {
        queryField.requestFocus()
    }

    /**
     * Leaving the page disposes the running search, so its answer no longer reaches the list.
     */
    override fun deactivate() = close()

    /** Puts the query in the field and searches it; null clears both. */
    fun setQuery(query: String?) = queryField.setText(query.orEmpty())

    /** Ends the pending search and puts the keyboard away. */
    fun close() {
        pending?.dispose()
        ClipboardHelper.hideKeyboard(activity)
    }

    private fun search(query: String) {
        // Disposed even when the query is empty, so an earlier search that finishes late cannot
        // refill the cleared list.
        pending?.dispose()
        if (query.isEmpty()) {
            show(emptyList())
            return
        }
        pending = FlipboardManager.instance.networkManager.client.search(query).io()
            .subscribe({ show(it.sections) }, { show(emptyList()) })
    }

    private fun show(sections: List<Section>) {
        results = sections
        resultList.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, sections.map { it.getTitle() })
    }
}
