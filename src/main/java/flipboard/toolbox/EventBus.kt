package flipboard.toolbox

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** Posts events to every current subscriber of [events]. */
open class EventBus<T : Any> {
    private val subject = PublishSubject.create<T>().toSerialized()

    fun events(): Observable<T> = subject

    fun post(event: T) = subject.onNext(event)
}
