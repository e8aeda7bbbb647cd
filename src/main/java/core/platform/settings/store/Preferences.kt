package core.platform.settings.store

import flipboard.service.FlipboardManager

/** The user's settings store: changes are held until [flush] writes them. */
object Preferences {
    private val pending = LinkedHashMap<String, Boolean>()

    /** Turns the settings on once onboarding is done. */
    fun setEnabled(enabled: Boolean) {
        synchronized(pending) { pending["settings_enabled"] = enabled }
    }

    fun isEnabled(): Boolean = synchronized(pending) {
        pending["settings_enabled"] ?: FlipboardManager.getInstance().sharedPrefs.getBoolean("settings_enabled", false)
    }

    fun flush() {
        val editor = FlipboardManager.getInstance().sharedPrefs.edit()
        synchronized(pending) {
            pending.forEach { (key, value) -> editor.putBoolean(key, value) }
            pending.clear()
        }
        editor.apply()
    }
}
