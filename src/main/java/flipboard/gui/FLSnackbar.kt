/*
 * Builds a bottom bar entirely in code: a vertical layout with a bold title, a message and a
 * right-aligned button row, attached over the activity's content frame when shown. Callers get it
 * from the static factory, add buttons, then call show. Each button removes the bar before running
 * its action, and a negative button only removes it.
 */
package flipboard.gui

import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import flipboard.activities.FlipboardActivity
import flipboard.app.R

/** A bar at the bottom of the activity with a title, a message and its buttons; any button closes it. */
class FLSnackbar private constructor(private val activity: FlipboardActivity, title: String, message: String) {
    val view = LinearLayout(activity)
    private val buttons = LinearLayout(activity)

    init {
        // Twelve density-independent pixels in pixels, so on a density-2.0 screen pad is 24; the
        // bottom is left unpadded because the button row sits there.
        val pad = (12 * activity.resources.displayMetrics.density).toInt()
        view.orientation = LinearLayout.VERTICAL
        view.setPadding(pad, pad, pad, 0)
        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.text_black))
        // Clickable so taps landing on the bar are consumed instead of reaching the views
        // underneath it.
        view.isClickable = true
        view.addView(text(title).apply { setTypeface(typeface, Typeface.BOLD) })
        view.addView(text(message))
        buttons.gravity = Gravity.END
        view.addView(buttons)
    }

    private fun text(s: String) = TextView(activity).apply {
        text = s
        setTextColor(ContextCompat.getColor(activity, R.color.text_white))
    }

    fun setPositiveButton(textRes: Int, action: () -> Unit) = addButton(textRes, action)

    fun setNegativeButton(textRes: Int) = addButton(textRes, null)

    private fun addButton(textRes: Int, action: (() -> Unit)?) = apply {
        buttons.addView(Button(activity).apply {
            setText(textRes)
            setOnClickListener {
                dismiss()
                action?.invoke()
            }
        })
    }

    fun show() {
        activity.findViewById<ViewGroup>(android.R.id.content)
            .addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
    }

    /**
     * Does nothing if the bar was never shown or was already removed, because it then has no
     * parent.
     */
    fun dismiss() {
        (view.parent as? ViewGroup)?.removeView(view)
    }

    companion object {
        @JvmStatic
        fun create(activity: FlipboardActivity, title: String, message: String) = FLSnackbar(activity, title, message)
    }
}
