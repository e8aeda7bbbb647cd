/*
 * Builds a filter that replaces a drawable's colors with one color resource while keeping its
 * alpha, through PorterDuff SRC_IN.
 */
package flipboard.toolkit

import android.content.Context
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import androidx.core.content.ContextCompat

object ColorFilters {
    @JvmStatic
    fun forColorRes(context: Context, colorRes: Int): ColorFilter =
        PorterDuffColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_IN)
}
