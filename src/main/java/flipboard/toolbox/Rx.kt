package flipboard.toolbox

import android.content.Context
import androidx.core.content.ContextCompat
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** An API call: runs on the io scheduler. */
fun <T> Observable<T>.api(): Observable<T> = subscribeOn(Schedulers.io())

/** Work off the main thread, results delivered on it. */
fun <T> Observable<T>.io(): Observable<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun Context.getColorCompat(colorRes: Int): Int = ContextCompat.getColor(this, colorRes)
