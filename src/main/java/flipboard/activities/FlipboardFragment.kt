package flipboard.activities

import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

open class FlipboardFragment : Fragment() {

    fun getFlipboardActivity(): FlipboardActivity? = activity as? FlipboardActivity

    /** Reads a String from the fragment's arguments. */
    class StringArgument(private val key: String) : ReadOnlyProperty<Fragment, String?> {
        override fun getValue(thisRef: Fragment, property: KProperty<*>): String? = thisRef.arguments?.getString(key)
    }

    /** Reads a Boolean from the fragment's arguments, false when absent. */
    class BooleanArgument(private val key: String) : ReadOnlyProperty<Fragment, Boolean> {
        override fun getValue(thisRef: Fragment, property: KProperty<*>): Boolean = thisRef.arguments?.getBoolean(key) ?: false
    }
}
