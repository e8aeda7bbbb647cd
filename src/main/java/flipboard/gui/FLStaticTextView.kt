package flipboard.gui

import android.content.Context
import android.util.AttributeSet

/** A text view for fixed text, sized through setFontSize. */
class FLStaticTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FLTextView(context, attrs) {
    fun setFontSize(unit: Int, size: Float) = setTextSize(unit, size)
}
