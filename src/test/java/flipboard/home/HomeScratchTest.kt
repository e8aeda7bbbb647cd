package flipboard.home

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import flipboard.gui.board.HomeCarouselActivity
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.stub.ContentServer
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class HomeScratchTest {
    companion object {
        lateinit var server: ContentServer

        @BeforeClass @JvmStatic fun start() {
            server = ContentServer.start("stubs/content.json", 0)
            System.setProperty("flipboard.content.url", server.url)
        }

        @AfterClass @JvmStatic fun stop() = server.stop()
    }

    private fun settle() {
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(30)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun texts(v: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (!v.isShown) return out
        if (v is TextView && v.text.isNotEmpty()) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    @Test fun phone() {
        val user = FlipboardManager.instance.user
        user.addSection(Section("topic/news", "News", "flipboard", null, null, false))
        user.addSection(Section("topic/science", "Science", "flipboard", null, null, false))
        val controller = Robolectric.buildActivity(HomeCarouselActivity::class.java).setup()
        val activity = controller.get()
        settle()
        println("PHONE home: " + texts(activity.window.decorView))
        println("unread=" + user.unreadCount)
        val nav = activity.findViewById<ViewGroup>(core.app.R.id.bottom_nav_ui_bottom_nav)
        for (i in 1..4) {
            nav.getChildAt(i).performClick(); settle()
            println("PHONE tab $i: " + texts(activity.window.decorView))
        }
        println("unread after notifications=" + user.unreadCount + " dot=" + nav.getChildAt(3).findViewById<View>(core.app.R.id.bottom_nav_view_dot).visibility)
        activity.onBackPressed(); settle()
        println("after back: " + texts(activity.window.decorView))
        nav.getChildAt(1).performClick(); settle()
        controller.recreate(); settle()
        println("recreated: " + texts(controller.get().window.decorView))
        val a2 = controller.get()
        val nav2 = a2.findViewById<ViewGroup>(core.app.R.id.bottom_nav_ui_bottom_nav)
        nav2.getChildAt(0).performClick(); settle()
        val flipper = a2.findViewById<android.widget.ViewFlipper>(core.app.R.id.bottom_nav_ui_view_flipper)
        val pager = flipper.getChildAt(0) as flipboard.gui.HomeCarouselViewPager
        pager.currentItem = 2; settle()
        println("pager at " + pager.currentItem + " section=" + a2.bottomNavUi.getCurrentSection()?.title + " items=" + a2.bottomNavUi.getCurrentFeedItems()?.size + " usage=" + a2.bottomNavUi.getCurrentPageUsageName())
        a2.onBackPressed(); settle()
        println("after back pager at " + pager.currentItem + " finishing=" + a2.isFinishing)
        a2.onBackPressed(); settle()
        println("after 2nd back finishing=" + a2.isFinishing)
        val search = flipper.getChildAt(2)
        nav2.getChildAt(2).performClick(); settle()
        (search.findViewById<android.widget.EditText>(core.app.R.id.search_query)).setText("news"); settle()
        val results = search.findViewById<ListView>(core.app.R.id.search_results)
        println("phone search: " + texts(search))
        results.performItemClick(results.adapter.getView(0, null, results), 0, 0); settle()
        println("started: " + shadowOf(a2).nextStartedActivity)
    }

    @Test fun phoneTv() {
        FlipboardManager.instance.sharedPrefs.edit().putBoolean("feature_tv_tab", true).commit()
        val activity = Robolectric.buildActivity(HomeCarouselActivity::class.java).setup().get()
        settle()
        val nav = activity.findViewById<ViewGroup>(core.app.R.id.bottom_nav_ui_bottom_nav)
        val dot = { i: Int -> nav.getChildAt(i).findViewById<View>(core.app.R.id.bottom_nav_view_dot).visibility }
        println("tv dot=" + dot(3) + " profile dot=" + dot(4))
        nav.getChildAt(3).performClick(); settle()
        println("TV tab: " + texts(activity.window.decorView) + " tv dot=" + dot(3))
    }

    @Test @Config(qualifiers = "sw768dp-w1024dp-h768dp-land-mdpi") fun tablet() {
        val user = FlipboardManager.instance.user
        user.addSection(Section("topic/news", "News", "flipboard", null, null, false))
        FlipboardManager.instance.accountManager.addAccount(flipboard.service.Account("flipboard", "u1", "Kim Park", null, null))
        val controller = Robolectric.buildActivity(TabletTocActivity::class.java, TabletTocActivity.createIntent(RuntimeEnvironment.getApplication(), TabletTocActivity.OpenTarget.OPEN_PROFILE)).setup()
        val activity = controller.get()
        settle()
        println("TABLET: " + texts(activity.window.decorView))
        println("dialogs: " + activity.supportFragmentManager.fragments.map { it.javaClass.simpleName })
        (activity.supportFragmentManager.findFragmentByTag("profile") as? DialogFragment)?.let {
            println("profile: " + texts(it.dialog!!.window!!.decorView)); it.dismiss(); settle()
        }
        activity.tocPresenter.openTilesPage(); settle()
        println("TOC: " + texts(activity.window.decorView))
        println("badge=" + activity.findViewById<View>(core.app.R.id.toc_page_notifications_badge).visibility)
        activity.findViewById<View>(core.app.R.id.toc_page_search).performClick(); settle()
        val search = activity.supportFragmentManager.findFragmentByTag("search") as SearchDialogFragment
        search.presenter.setQuery("scien"); settle()
        println("search: " + texts(search.dialog!!.window!!.decorView))
        search.dismiss(); settle()
        activity.findViewById<View>(core.app.R.id.toc_page_notifications_container).performClick(); settle()
        val n = activity.supportFragmentManager.findFragmentByTag("notifications") as NotificationsDialogFragment
        println("notifications: " + texts(n.dialog!!.window!!.decorView))
        println("badge after=" + activity.findViewById<View>(core.app.R.id.toc_page_notifications_badge).visibility + " unread=" + user.unreadCount)
    }
}
