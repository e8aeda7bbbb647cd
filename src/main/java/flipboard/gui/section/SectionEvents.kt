package flipboard.gui.section

import flipboard.toolbox.EventBus

/** Buses of the section screens. */
object SectionEvents {
    /** Time spent reading a section's items in the detail screen. */
    @JvmField
    val timeSpent = EventBus<DetailTimeEvent>()
}

class DetailTimeEvent(val sectionId: String, val timeSpent: Long)
