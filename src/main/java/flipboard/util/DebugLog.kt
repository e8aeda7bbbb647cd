package flipboard.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar

object DebugLog {
    private val log = FlipboardLog.create("debug")

    @JvmStatic
    fun log(message: String) = log.debug(message)

    /** Opens [url] in the browser; in a new task when [newTask] is true or [context] is no activity. */
    @JvmStatic
    fun openUrl(context: Context, url: String, newTask: Boolean?) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (newTask == true || context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** A snackbar on [view]'s window for [duration] (a Snackbar length), or a toast while [view] is not on screen. */
    @JvmStatic
    fun showMessage(view: View, context: Context, message: String, duration: Int) {
        if (view.isAttachedToWindow) {
            Snackbar.make(view, message, duration).show()
        } else {
            Toast.makeText(context, message, if (duration == Snackbar.LENGTH_SHORT) Toast.LENGTH_SHORT else Toast.LENGTH_LONG).show()
        }
    }

    @JvmStatic
    fun showMessageRes(view: View, context: Context, messageRes: Int, duration: Int) = showMessage(view, context, context.getString(messageRes), duration)
}
