/*
 * Used on the user event bus so that the section screen closes only when a section is unfollowed
 * or a board is deleted.
 */
package flipboard.gui.section

import flipboard.service.BoardDeleted
import flipboard.service.SectionUnfollowed
import flipboard.service.ServiceEvent
import io.reactivex.functions.Predicate

/**
 * Lets through only [SectionUnfollowed] and [BoardDeleted] events.
 */
internal object BoardEventFilter : Predicate<ServiceEvent> {
    override fun test(serviceEvent: ServiceEvent): Boolean {
        return serviceEvent is SectionUnfollowed || serviceEvent is BoardDeleted
    }
}
