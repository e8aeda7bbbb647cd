package flipboard.activities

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
import flipboard.gui.section.SectionTemplates
import flipboard.service.ServiceConfig
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private fun about() = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
    private fun AboutActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheRunningVersionAndBuildAndItsLinksOpenTheirPages() {
        val a = about()
        val info = app.packageManager.getPackageInfo(app.packageName, 0)
        assertEquals(app.getString(R.string.flipboard_app_title) + " " + info.versionName, a.text(R.id.about_flipboard_version))
        assertEquals("${info.versionCode}, store", a.text(R.id.about_build_date))
        assertEquals(View.GONE, a.findViewById<View>(R.id.about_fcm_token).visibility)
        val links = mapOf(R.id.about_terms_of_use to ServiceConfig.getInstance().termsOfUseURLString,
            R.id.about_privacy_policy to ServiceConfig.getInstance().privacyPolicyURLString,
            R.id.about_licenses to "file:///android_asset/licenses.html")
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
        assertNull(shadowOf(store).nextStartedActivity)

        app.applicationInfo.flags = app.applicationInfo.flags or FLAG_DEBUGGABLE
        val internal = about()
        internal.findViewById<View>(R.id.about_flipboard_logo).performLongClick()
        assertEquals(DebugLayoutActivity::class.java.name, shadowOf(internal).nextStartedActivity.component!!.className)
    }

    @Test
    fun templatesScreenListsEveryTemplateAndATapShowsItDumped() {
        val c = Robolectric.buildActivity(DebugLayoutActivity::class.java).setup()
        val a = c.get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = a.findViewById<ListView>(R.id.settings_listview)
        val all = SectionTemplates.allTemplates
        assertEquals(all.size, list.adapter.count)
        val row = list.adapter.getView(2, null, list) as ViewGroup
        assertEquals("Name: " + all[2].name, (row.getChildAt(0) as TextView).text)
        list.performItemClick(row, 2, 2)
        shadowOf(Looper.getMainLooper()).idle()
        RuntimeEnvironment.setQualifiers("+land")
        c.configurationChange()
        val content = c.get().findViewById<ViewGroup>(android.R.id.content)
        assertEquals(ObjectDump.toText(all[2]), (content.getChildAt(content.childCount - 1) as TextView).text.toString())
    }

    @Test
    @Config(qualifiers = "sw768dp-w1024dp-h768dp-land-mdpi")
    fun tabletGridMarksOnlyTheTemplatesThatDoNotFit() {
        val a = Robolectric.buildActivity(DebugLayoutActivity::class.java).setup().get()
        val grid = a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).let { (it as ViewGroup).getChildAt(it.childCount - 1) as GridView }
        val rows = (0 until grid.childCount).map { grid.getChildAt(it) as ViewGroup }
        assertEquals(listOf("Name: grid-six"), rows.filter { (it.getChildAt(2) as? TextView)?.text?.startsWith("Unavailable") == true }.map { (it.getChildAt(0) as TextView).text })
    }
}
