package flipboard.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import flipboard.gui.board.HomeCarouselActivity
import flipboard.home.TabletTocActivity
import flipboard.service.FlipboardManager
import flipboard.util.FirstLaunchHelper
import flipboard.util.ShortcutManager

/**
 * The launcher's entry: onboarding until it is completed, then the home (the TOC on a tablet, the
 * carousel on a phone). Coming back from onboarding ("firstlaunch") always goes on to the home.
 * The launch's extras (an invite, say) go on to the screen it opens.
 */
class LaunchActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ShortcutManager.updateLauncherIconVisibility()
        val navFrom = intent.getStringExtra(EXTRA_NAV_FROM) ?: "launcher"
        val next = when {
            !FirstLaunchHelper.isCompleted() && navFrom != "firstlaunch" -> Intent(this, CurationEduActivity::class.java)
            FlipboardManager.instance.isTablet -> TabletTocActivity.createIntent(this)
            else -> Intent(this, HomeCarouselActivity::class.java)
        }
        startActivity(next.putExtras(intent).putExtra(EXTRA_NAV_FROM, navFrom))
        finish()
    }

    companion object {
        const val EXTRA_NAV_FROM = "extra_nav_from"

        fun createIntent(context: Context, navFrom: String): Intent =
            Intent(context, LaunchActivity::class.java).putExtra(EXTRA_NAV_FROM, navFrom)
    }
}
