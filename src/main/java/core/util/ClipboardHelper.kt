package core.util

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Small view and context helpers, the clipboard among them. */
object ClipboardHelper {
    @JvmStatic
    fun copyText(context: Context, text: String?) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
    }

    /** The Activity behind wrapping contexts, or the context itself when there is none. */
    @JvmStatic
    fun unwrapContext(context: Context): Context {
        var c = context
        while (c !is Activity && c is ContextWrapper && c.baseContext != null) {
            c = c.baseContext
        }
        return if (c is Activity) c else context
    }

    @JvmStatic
    fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

    /** A horizontal shake telling the user the field's input is rejected. */
    @JvmStatic
    fun shakeError(view: View): Animator {
        val d = 10 * view.resources.displayMetrics.density
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, d, -d, d, -d, d / 2, -d / 2, 0f).setDuration(400)
    }

    @JvmStatic
    fun hideKeyboard(activity: Activity) {
        val view = activity.currentFocus ?: activity.window.decorView
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
