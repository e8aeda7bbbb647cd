package flipboard.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import core.json.JsonUtil
import flipboard.activities.DebugLayoutActivity
import flipboard.activities.ServiceListActivity
import flipboard.activities.WebViewActivity
import flipboard.gui.board.HomeCarouselActivity
import flipboard.home.TabletTocActivity
import flipboard.model.ConfigService
import flipboard.model.SectionListItem
import flipboard.service.FlipboardManager

/** Opens the app's screens. */
object ContentNavigator {
    /** Screen number of [buildIntent]: the layout-templates debug list. */
    const val SCREEN_LAYOUT_TEMPLATES = 9

    @JvmStatic
    fun buildIntent(activity: Activity, screen: Int, extras: Bundle?): Intent {
        val target = when (screen) {
            SCREEN_LAYOUT_TEMPLATES -> DebugLayoutActivity::class.java
            else -> throw IllegalArgumentException("No screen $screen")
        }
        return Intent(activity, target).apply { if (extras != null) putExtras(extras) }
    }

    @JvmStatic
    fun openWebPage(activity: Activity, title: String?, url: String, navFrom: String) {
        activity.startActivity(WebViewActivity.createIntent(activity, title, url, navFrom))
    }

    /** The licenses page shipped in the app's assets. */
    @JvmStatic
    fun openLicenses(activity: Activity, navFrom: String) =
        openWebPage(activity, "Licenses", "file:///android_asset/licenses.html", navFrom)

    /** The signed-in user's profile page of the home: the TOC's on a tablet, the profile tab on a phone. */
    @JvmStatic
    fun openUserProfile(context: Context, userId: String?, navFrom: String) {
        val intent = if (FlipboardManager.instance.isTablet) TabletTocActivity.createIntent(context, TabletTocActivity.OpenTarget.OPEN_PROFILE)
        else Intent(context, HomeCarouselActivity::class.java).putExtra(TabletTocActivity.OPEN_PROFILE, TabletTocActivity.OpenTarget.OPEN_PROFILE.name)
        context.startActivity(intent.putExtra("extra_nav_from", navFrom))
    }

    /** A service's section list from the item's own children. */
    @JvmStatic
    fun open(activity: Activity, service: ConfigService, item: SectionListItem) =
        openServiceList(activity, service, null, item.title, JsonUtil.toJson(item))

    /** A service's section list loaded by page key. */
    @JvmStatic
    fun open(activity: Activity, service: ConfigService, pageKey: String, title: String?) =
        openServiceList(activity, service, pageKey, title, null)

    // ServiceListActivity takes ServiceListFragment's arguments as its extras.
    private fun openServiceList(activity: Activity, service: ConfigService, pageKey: String?, title: String?, json: String?) {
        activity.startActivity(Intent(activity, ServiceListActivity::class.java)
            .putExtra("service_id", service.id).putExtra("pageKey", pageKey)
            .putExtra("title", title).putExtra("sectionListItem", json))
    }
}
