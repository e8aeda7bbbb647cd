package flipboard.util

import android.app.Activity
import android.content.Intent
import flipboard.activities.NetworkRequestsActivity

/** Hidden debug hooks of the About screen. */
object DebugLogUtil {
    /** A tap on the logo opens the network request log. */
    @JvmStatic
    fun onLogoClick(activity: Activity) {
        activity.startActivity(Intent(activity, NetworkRequestsActivity::class.java))
    }
}
