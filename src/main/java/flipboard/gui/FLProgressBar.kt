/*
 * Draws a bar in the brand red whose width follows a percentage, and redraws it whenever that
 * value is set.
 */
package flipboard.gui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import flipboard.reader.R

/** A flat bar filled from the start to [progress] percent (0..100). */
class FLProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint().apply { color = ContextCompat.getColor(context, R.color.brand_red) }

    var progress: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        // Width scales linearly with progress: at 25 on a 400-pixel-wide view the rectangle runs
        // from x 0 to 100 at full height.
        canvas.drawRect(0f, 0f, width * progress / 100f, height.toFloat(), paint)
    }
}
