package flipboard.util

import android.content.Context
import android.text.format.DateUtils

object DateFormatter {
    /** The time of day of [millis], with the date too when it is not today, in the device's format. */
    @JvmStatic
    fun formatTime(context: Context, millis: Long): CharSequence =
        DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_TIME or if (DateUtils.isToday(millis)) 0 else DateUtils.FORMAT_SHOW_DATE)
}
