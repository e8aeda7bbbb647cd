package flipboard.util

import android.content.Context
import android.content.ContextWrapper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import flipboard.activities.FlipboardActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

object ViewContexts {
    /** The FlipboardActivity a view is shown in, looking through wrapping contexts. */
    fun getActivity(view: View): FlipboardActivity = activityOf(view.context)

    fun getFlipboardActivity(view: View): FlipboardActivity = getActivity(view)

    fun <T> bindTo(observable: Observable<T>, view: View): Observable<T> = observable.bindTo(view)

    fun <T> bindTo(observable: Observable<T>, activity: FlipboardActivity): Observable<T> = observable.takeUntil(ended(activity.lifecycle))

    private tailrec fun activityOf(context: Context): FlipboardActivity =
        if (context is FlipboardActivity) context else activityOf((context as ContextWrapper).baseContext)
}

/** Completes this observable (and disposes its source) when [view] is detached from its window. */
fun <T> Observable<T>.bindTo(view: View): Observable<T> = takeUntil(Observable.create<Unit> { emitter ->
    val listener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) = Unit
        override fun onViewDetachedFromWindow(v: View) = emitter.onNext(Unit)
    }
    view.addOnAttachStateChangeListener(listener)
    emitter.setCancellable { view.removeOnAttachStateChangeListener(listener) }
})

fun <T> Observable<T>.autoDispose(view: View): Observable<T> = bindTo(view)

/** Completes this observable when the fragment's view is destroyed, or the fragment itself when it has no view yet. */
fun <T> Observable<T>.bindTo(fragment: Fragment): Observable<T> =
    takeUntil(ended(if (fragment.view != null) fragment.viewLifecycleOwner.lifecycle else fragment.lifecycle))

/** Emits once [lifecycle] is destroyed. Subscribe on the main thread. */
private fun ended(lifecycle: Lifecycle): Observable<Unit> = Observable.create { emitter ->
    if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
        emitter.onNext(Unit)
    } else {
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) emitter.onNext(Unit) }
        lifecycle.addObserver(observer)
        emitter.setCancellable { AndroidSchedulers.mainThread().scheduleDirect { lifecycle.removeObserver(observer) } }
    }
}
