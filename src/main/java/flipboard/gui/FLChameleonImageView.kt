/*
 * Resolves a color resource against the view's context and applies it as a color filter, tinting
 * every drawn pixel of the image.
 */
package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

/** An image view tinted with one color. */
class FLChameleonImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    fun setDefaultColorResource(colorRes: Int) = setColorFilter(ContextCompat.getColor(context, colorRes))
}
