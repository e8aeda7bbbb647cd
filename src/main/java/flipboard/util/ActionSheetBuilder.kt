/*
 * Collects rows and an optional header through chained calls, then builds a bottom-sheet dialog
 * from them when show is called. Each row is a bold title with an optional gray subtext, laid out
 * top to bottom in the order added; tapping one dismisses the dialog before running its action.
 */
package flipboard.util

import android.app.Dialog
import android.graphics.Typeface
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import flipboard.activities.FlipboardActivity
import flipboard.app.R

/** A sheet of tappable rows from the bottom of the screen; a tap closes it and runs the row's action. */
class ActionSheetBuilder private constructor(private val activity: FlipboardActivity) {
    private class Item(val text: String, val subtext: String?, val textColor: Int, val action: () -> Unit)

    private val items = ArrayList<Item>()
    private var header: CharSequence? = null

    fun setHeader(header: CharSequence) = apply { this.header = header }

    fun addItem(text: String, subtext: String? = null, textColor: Int = ContextCompat.getColor(activity, R.color.text_black), action: () -> Unit) =
        apply { items.add(Item(text, subtext, textColor, action)) }

    /**
     * Builds a new dialog from the current header and items on each call and returns it already
     * shown; with no items it holds only the header, or nothing at all.
     */
    fun show(): Dialog {
        val dialog = BottomSheetDialog(activity)
        val list = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        header?.let { list.addView(textView(it, 14f, ContextCompat.getColor(activity, R.color.gray_medium))) }
        for (item in items) {
            val row = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
            // Passing the view's current typeface keeps its family and only adds bold.
            row.addView(textView(item.text, 17f, item.textColor).apply { setTypeface(typeface, Typeface.BOLD) })
            item.subtext?.let { row.addView(textView(it, 13f, ContextCompat.getColor(activity, R.color.gray_medium))) }
            row.setOnClickListener {
                dialog.dismiss()
                item.action()
            }
            list.addView(row)
        }
        dialog.setContentView(list)
        dialog.show()
        return dialog
    }

    private fun textView(text: CharSequence, size: Float, color: Int): TextView {
        // Padding of 16dp converted to pixels: at density 2.0 that is 32px at the sides and 16px
        // above and below.
        val pad = (16 * activity.resources.displayMetrics.density).toInt()
        return TextView(activity).apply {
            this.text = text
            textSize = size
            setTextColor(color)
            setPadding(pad, pad / 2, pad, pad / 2)
        }
    }

    companion object {
        @JvmStatic
        fun create(activity: FlipboardActivity) = ActionSheetBuilder(activity)
    }
}
