package core.prefs

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A Boolean stored under [key], or under the property's name when no key is given. */
fun SharedPreferences.booleanPreference(key: String? = null, defaultValue: Boolean = false): ReadWriteProperty<Any?, Boolean> =
    object : ReadWriteProperty<Any?, Boolean> {
        override fun getValue(thisRef: Any?, property: KProperty<*>) = getBoolean(key ?: property.name, defaultValue)

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
            edit().putBoolean(key ?: property.name, value).apply()
        }
    }
