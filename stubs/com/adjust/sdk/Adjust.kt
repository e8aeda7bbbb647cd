// Stand-in for the Adjust SDK (ad attribution): records tracked events instead of sending them.
package com.adjust.sdk

object Adjust {
    /** Every tracked event, oldest first. */
    @JvmField
    val trackedEvents: MutableList<AdjustEvent> = java.util.Collections.synchronizedList(ArrayList())

    @JvmStatic
    fun trackEvent(event: AdjustEvent) {
        trackedEvents.add(event)
    }
}
