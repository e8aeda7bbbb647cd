/*
 * Casts each event-bus item to T unchecked; INSTANCE targets FollowingChanged and relies on
 * FollowingChangedPredicate running first.
 */
package flipboard.gui

import flipboard.service.FollowingChanged
import io.reactivex.functions.Function

class FollowingChangedMapper<T> : Function<Any, T> {

    @Suppress("UNCHECKED_CAST")
    override fun apply(event: Any): T {
        return event as T
    }

    companion object {
        val INSTANCE = FollowingChangedMapper<FollowingChanged>()
    }
}
