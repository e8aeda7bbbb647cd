package flipboard.toolkit.ui

/** A page told when it becomes active or inactive; returns whether the state changed. */
interface Activatable {
    fun onActiveChanged(active: Boolean): Boolean
}
