/*
 * Moves downstream delivery of an Observable's items onto Android's main thread.
 */
package core.rx

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

fun <T> Observable<T>.observeOnMain(): Observable<T> = observeOn(AndroidSchedulers.mainThread())
