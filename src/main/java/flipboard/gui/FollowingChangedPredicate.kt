/*
 * Lets through only FollowingChanged events, ahead of FollowingChangedMapper, to narrow the event
 * bus stream.
 */
package flipboard.gui

import flipboard.service.FollowingChanged
import io.reactivex.functions.Predicate

class FollowingChangedPredicate<T> : Predicate<Any> {

    override fun test(event: Any): Boolean {
        return event is FollowingChanged
    }

    companion object {
        val INSTANCE = FollowingChangedPredicate<Any>()
    }
}
