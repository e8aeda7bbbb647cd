/*
 * Exercises the about screen as a user reaches it: openFromProfile starts a home, opens its
 * profile and taps the about entry. Each test then checks what the screen shows or which activity
 * a tap starts. A local content server is started for each test from home.json, and its url is set
 * as a system property before any home opens. Some tests mark the app debuggable, which turns the
 * about logo's long press into a way into the template debug screen.
 */
package flipboard.activities

import android.app.Activity
import android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import core.res.R
import core.util.ObjectDump
import androidx.fragment.app.DialogFragment
import flipboard.gui.board.HomeCarouselActivity
import flipboard.home.TabletTocActivity
import flipboard.gui.section.SectionTemplates
import flipboard.service.ServiceConfig
import flipboard.stub.ContentServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Opens the profile (the phone home's tab, or the tablet home's dialog) and taps its entry [label]; returns the screen that starts. */
fun <T : Activity> openFromProfile(label: Int, screen: Class<T>, tablet: Boolean = false): T {
    val app = RuntimeEnvironment.getApplication()
    // On a tablet the profile is requested through an intent extra; on a phone the fifth child of
    // the bottom navigation is clicked.
    val home = if (tablet) Robolectric.buildActivity(TabletTocActivity::class.java, TabletTocActivity.createIntent(app).putExtra(TabletTocActivity.OPEN_PROFILE, "OPEN_PROFILE")).setup().get()
    else Robolectric.buildActivity(HomeCarouselActivity::class.java).setup().get().also { it.findViewById<ViewGroup>(R.id.bottom_nav_ui_bottom_nav).getChildAt(4).performClick() }
    // Lets the profile's pending UI work run, so its entries exist before they are searched.
    shadowOf(Looper.getMainLooper()).idle()
    // The tablet profile lives in a dialog fragment tagged profile, so its entries sit under the
    // dialog's window rather than the activity's.
    val root = if (tablet) (home.supportFragmentManager.findFragmentByTag("profile") as DialogFragment).dialog!!.window!!.decorView else home.window.decorView
    // single() fails the test if the label matches no view or more than one.
    ArrayList<View>().also { root.findViewsWithText(it, home.getString(label), View.FIND_VIEWS_WITH_TEXT) }.single().performClick()
    return Robolectric.buildActivity(screen, shadowOf(home).nextStartedActivity).setup().get()
}

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit creates the class anew for each test, so each test gets its own server, which stop
     * shuts down.
     */
    private val server = ContentServer.start("src/test/resources/home.json", 0).also { System.setProperty("flipboard.content.url", it.url) }
    @After fun stop() = server.stop()
    private fun about() = openFromProfile(R.string.about_screen_title, AboutActivity::class.java)
    private fun AboutActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheRunningVersionAndBuildAndItsLinksOpenTheirPages() {
        val a = about()
        val info = app.packageManager.getPackageInfo(app.packageName, 0)
        assertEquals(app.getString(R.string.flipboard_app_title) + " " + info.versionName, a.text(R.id.about_flipboard_version))
        // The build line is the version code followed by ", store", e.g. a version code of 42
        // reads 42, store.
        assertEquals("${info.versionCode}, store", a.text(R.id.about_build_date))
        assertEquals(View.GONE, a.findViewById<View>(R.id.about_fcm_token).visibility)
        val links = mapOf(R.id.about_terms_of_use to ServiceConfig.getInstance().termsOfUseURLString,
            R.id.about_privacy_policy to ServiceConfig.getInstance().privacyPolicyURLString,
            R.id.about_licenses to "file:///android_asset/licenses.html")
        // nextStartedActivity removes the intent it returns, so each pass reads only the activity
        // its own click started.
        for ((id, url) in links) {
            a.findViewById<View>(id).performClick()
            val web = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
            assertEquals(url, shadowOf(web.findViewById<WebView>(R.id.web_screen_view)).lastLoadedUrl)
        }
    }

    @Test
    fun logoTapOpensTheRequestLogAndALongPressOnlyInAnInternalBuild() {
        val store = about()
        store.findViewById<View>(R.id.about_flipboard_logo).performClick()
        assertEquals(NetworkRequestsActivity::class.java.name, shadowOf(store).nextStartedActivity.component!!.className)
        store.findViewById<View>(R.id.about_flipboard_logo).performLongClick()
        // The tap's intent was already taken, so null here means the long press started nothing.
        assertNull(shadowOf(store).nextStartedActivity)

        // The flag is set before the second about screen is built, so only that screen is treated
        // as an internal build.
        app.applicationInfo.flags = app.applicationInfo.flags or FLAG_DEBUGGABLE
        val internal = about()
        internal.findViewById<View>(R.id.about_flipboard_logo).performLongClick()
        assertEquals(DebugLayoutActivity::class.java.name, shadowOf(internal).nextStartedActivity.component!!.className)
    }

    @Test
    fun templatesScreenListsEveryTemplateAndATapShowsItDumped() {
        app.applicationInfo.flags = app.applicationInfo.flags or FLAG_DEBUGGABLE
        val about = about().apply { findViewById<View>(R.id.about_flipboard_logo).performLongClick() }
        val c = Robolectric.buildActivity(DebugLayoutActivity::class.java, shadowOf(about).nextStartedActivity).setup()
        val a = c.get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = a.findViewById<ListView>(R.id.settings_listview)
        val all = SectionTemplates.allTemplates
        assertEquals(all.size, list.adapter.count)
        // Row 2 is taken straight from the adapter, so the check does not depend on which rows the
        // list has laid out.
        val row = list.adapter.getView(2, null, list) as ViewGroup
        assertEquals("Name: " + all[2].name, (row.getChildAt(0) as TextView).text)
        list.performItemClick(row, 2, 2)
        shadowOf(Looper.getMainLooper()).idle()
        // Rotating after the tap checks that the dumped template is still shown after the
        // configuration change; the dump is read as the last child of the content view.
        RuntimeEnvironment.setQualifiers("+land")
        c.configurationChange()
        val content = c.get().findViewById<ViewGroup>(android.R.id.content)
        assertEquals(ObjectDump.toText(all[2]), (content.getChildAt(content.childCount - 1) as TextView).text.toString())
    }

    @Test
    @Config(qualifiers = "sw768dp-w1024dp-h768dp-land-mdpi")
    fun tabletGridMarksOnlyTheTemplatesThatDoNotFit() {
        app.applicationInfo.flags = app.applicationInfo.flags or FLAG_DEBUGGABLE
        val about = openFromProfile(R.string.about_screen_title, AboutActivity::class.java, tablet = true)
        about.findViewById<View>(R.id.about_flipboard_logo).performLongClick()
        val a = Robolectric.buildActivity(DebugLayoutActivity::class.java, shadowOf(about).nextStartedActivity).setup().get()
        // The grid is the last child of the content's first child. Only rows the grid has laid out
        // are checked, and a row counts as marked when its third child's text starts with
        // Unavailable.
        val grid = a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).let { (it as ViewGroup).getChildAt(it.childCount - 1) as GridView }
        val rows = (0 until grid.childCount).map { grid.getChildAt(it) as ViewGroup }
        assertEquals(listOf("Name: grid-six"), rows.filter { (it.getChildAt(2) as? TextView)?.text?.startsWith("Unavailable") == true }.map { (it.getChildAt(0) as TextView).text })
    }
}
