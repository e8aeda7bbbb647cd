package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import flipboard.app.R

/** A toolbar over a list of content drawer items, with a message (and a busy spinner) while the list is empty. */
class ContentDrawerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    @JvmField
    val adapter = ServiceListAdapter(context, null, null)
    /** The key of the page of items shown. */
    var pageKey: String? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<ListView>(R.id.menu_list_common).apply {
            adapter = this@ContentDrawerView.adapter
            emptyView = this@ContentDrawerView.findViewById(R.id.content_drawer_empty)
        }
    }

    fun showEmptyMessage(messageRes: Int, busy: Boolean) {
        findViewById<TextView>(R.id.content_drawer_empty_text).setText(messageRes)
        findViewById<ProgressBar>(R.id.content_drawer_busy).visibility = if (busy) View.VISIBLE else View.GONE
    }
}
