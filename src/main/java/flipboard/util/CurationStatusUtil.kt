package flipboard.util

import androidx.core.content.edit
import flipboard.service.FlipboardManager

/** Where the user stands in topic curation, a status code kept in the app's preferences (0 until set). */
object CurationStatusUtil {
    private const val KEY = "curation_status"

    @JvmStatic
    fun getStatus(): Int = FlipboardManager.getInstance().sharedPrefs.getInt(KEY, 0)

    @JvmStatic
    fun update(status: Int) = FlipboardManager.getInstance().sharedPrefs.edit { putInt(KEY, status) }
}
