package flipboard.util

import androidx.core.content.edit
import flipboard.service.FlipboardManager

/** First-launch state: whether onboarding was completed, kept in the app's preferences. */
open class FirstLaunchHelperBase {

    fun isCompleted(): Boolean = FlipboardManager.getInstance().sharedPrefs.getBoolean(KEY_COMPLETED, false)

    fun markCompleted() = FlipboardManager.getInstance().sharedPrefs.edit { putBoolean(KEY_COMPLETED, true) }

    private companion object {
        const val KEY_COMPLETED = "first_launch_completed"
    }
}
