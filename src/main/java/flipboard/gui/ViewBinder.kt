/*
 * Turns an id lookup on an activity or a view into a read-only delegate that runs the lookup on
 * the first read and returns the cached view on later reads.
 */
package flipboard.gui

import android.app.Activity
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** Property delegates that find a view by id on first read and keep it. */
object ViewBinder {
    fun <T : View> bind(activity: Activity, id: Int): ReadOnlyProperty<Activity, T> = Found { activity.findViewById(id) }

    fun <T : View> bind(view: View, id: Int): ReadOnlyProperty<View, T> = Found { view.findViewById(id) }

    private class Found<R, T : View>(private val find: () -> T?) : ReadOnlyProperty<R, T> {
        private var view: T? = null

        /**
         * A failed lookup throws and caches nothing, so a later read runs the lookup again.
         */
        override fun getValue(thisRef: R, property: KProperty<*>): T =
            view ?: (find() ?: throw IllegalStateException("No view for ${property.name}")).also { view = it }
    }
}
