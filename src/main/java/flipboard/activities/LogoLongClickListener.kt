package flipboard.activities

import android.view.View
import flipboard.util.ContentNavigator
import flipboard.util.ViewContexts

/** Starts the screen built by ContentNavigator when the logo is long-pressed */
internal class LogoLongClickListener(private val logo: View) : View.OnLongClickListener {
    /**
     * The activity comes from the stored logo, not from v, which may be null. Returning true
     * consumes the long-press, so no click follows.
     */
    override fun onLongClick(v: View?): Boolean {
        ViewContexts.getActivity(logo).startActivity(ContentNavigator.buildIntent(
            ViewContexts.getActivity(logo),
            ContentNavigator.SCREEN_LAYOUT_TEMPLATES,
            null))
        return true
    }
}
