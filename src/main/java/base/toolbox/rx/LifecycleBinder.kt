/*
 * Builds a signal that emits when the owner's lifecycle reaches ON_DESTROY, and a transformer that
 * ends any stream at that signal through takeUntil. The signal is subscribed on the main thread,
 * because Lifecycle.addObserver must run there, and on dispose it removes its observer through the
 * main-thread scheduler.
 */
package base.toolbox.rx

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers

/** Ends a stream when its owner (activity or fragment) is destroyed. */
object LifecycleBinder {
    @JvmStatic
    fun <T> bind(owner: LifecycleOwner): ObservableTransformer<T, T> = ObservableTransformer { upstream ->
        upstream.takeUntil(destroyed(owner))
    }

    @JvmStatic
    fun destroyed(owner: LifecycleOwner): Observable<Any> = Observable.create<Any> { emitter ->
        val lifecycle = owner.lifecycle
        // An owner that is already destroyed will never send ON_DESTROY again, so the signal emits
        // at once and no observer is added.
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            emitter.onNext(Unit)
            return@create
        }
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) emitter.onNext(Unit)
        }
        lifecycle.addObserver(observer)
        emitter.setCancellable { AndroidSchedulers.mainThread().scheduleDirect { lifecycle.removeObserver(observer) } }
    }.subscribeOn(AndroidSchedulers.mainThread())
}
