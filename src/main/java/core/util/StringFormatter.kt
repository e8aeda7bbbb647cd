package core.util

import java.util.Locale

/** The app's one format helper; a bad pattern gives the pattern back instead of throwing. */
object StringFormatter {
    @JvmStatic
    fun format(format: String, vararg args: Any?): String = try {
        String.format(Locale.getDefault(), format, *args)
    } catch (e: java.util.IllegalFormatException) {
        format
    }
}
