/*
 * Builds a white, full-size frame holding the section's title in bold and one row per subsection
 * title, with the action button placed at the top end corner. The button opens the section action
 * sheet with the stored navigation method and origin. A dismiss listener is registered at
 * construction. It removes itself on the first dismissal and then calls onSheetDismissed, so each
 * step reports only one dismissal.
 */
package flipboard.gui.board

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.flipboard.bottomsheet.BottomSheetLayout
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent.MethodEventData

/** The board's step in a bottom sheet: its title and sources, and an action button that opens the board's actions. */
class CurationStep(
    private val section: Section,
    private val activity: FlipboardActivity,
    private val layout: BottomSheetLayout,
    private val navMethod: MethodEventData,
    private val navFrom: String,
    private val onSheetDismissed: () -> Unit
) {
    private val button = Button(activity).apply {
        setText(R.string.board_sheet_action)
        setOnClickListener { showSectionActionSheet(activity, section, navMethod, navFrom) }
    }
    private val sheet = FrameLayout(activity).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setBackgroundColor(ContextCompat.getColor(activity, R.color.white))
        val rows = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        // Passing the row's own typeface keeps its font family and only adds bold.
        rows.addView(row(section.getTitle(), 20f).apply { setTypeface(typeface, Typeface.BOLD) })
        for (link in section.info.subsections) rows.addView(row(link.title, 16f))
        addView(rows)
        addView(button, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END))
    }

    init {
        layout.addOnSheetDismissedListener(object : BottomSheetLayout.OnSheetDismissedListener {
            override fun onDismissed(layout: BottomSheetLayout) {
                // Unregistering before the callback means a later show and dismiss of the same
                // layout does not call onSheetDismissed again.
                layout.removeOnSheetDismissedListener(this)
                onSheetDismissed()
            }
        })
    }

    private fun row(text: String?, size: Float): TextView {
        // 16dp in pixels: at density 2.0, pad is 32, so each row gets 32px at the sides and 16px
        // at the top and bottom.
        val pad = (16 * activity.resources.displayMetrics.density).toInt()
        return TextView(activity).apply {
            this.text = text
            textSize = size
            setTextColor(ContextCompat.getColor(activity, R.color.text_black))
            setPadding(pad, pad / 2, pad, pad / 2)
        }
    }

    fun actionButton(): View = button

    fun sheetView(): View = sheet
}
