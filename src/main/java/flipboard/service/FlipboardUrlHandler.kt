package flipboard.service

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle

object FlipboardUrlHandler {
    /** Opens a web link in the browser; false when it is not a web link or nothing can open it. */
    @JvmStatic
    fun openUrl(activity: Activity, uri: Uri, navFrom: String?, extras: Bundle?): Boolean {
        if (uri.scheme != "http" && uri.scheme != "https") return false
        val intent = Intent(Intent.ACTION_VIEW, uri).putExtra("extra_nav_from", navFrom)
        if (extras != null) intent.putExtras(extras)
        return try {
            activity.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
