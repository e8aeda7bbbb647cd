package flipboard.toolkit

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import core.rx.observeOnMain
import io.reactivex.Observable

object AndroidUtil {
    @JvmStatic
    fun <T> observeOnMainThread(observable: Observable<T>): Observable<T> = observable.observeOnMain()

    @JvmStatic
    fun getColor(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

    /** A mutable copy, so a color filter set on it does not change other users of the drawable. */
    @JvmStatic
    fun getDrawable(context: Context, drawableRes: Int): Drawable = ContextCompat.getDrawable(context, drawableRes)!!.mutate()

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density
}
