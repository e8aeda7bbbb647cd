/*
 * Tests the phone home screen: its carousel of the user's sections, the bottom navigation tabs and
 * their usage events, back handling, the notification dot, the remote-config TV tab and the
 * carousel's scrollToItem. Each test serves home.json from a ContentServer. home() saves a News
 * and a Science section, builds the activity and records its controller in opened, so that stop()
 * can pause, stop and destroy it. stop() also clears the remote config defaults, so the TV tab
 * flag set by one test does not reach the next.
 */
package flipboard.gui

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewFlipper
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import core.app.R
import flipboard.gui.board.HomeCarouselActivity
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.stub.ContentServer
import flipboard.toolbox.usage.UsageEvent
import flipboard.toolbox.usage.UsageEvent.CommonEventData.method
import flipboard.toolbox.usage.UsageEvent.CommonEventData.nav_from
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PhoneHomeTest {
    private lateinit var server: ContentServer
    private val user get() = FlipboardManager.instance.user
    private val opened = mutableListOf<ActivityController<*>>()

    @Before fun start() {
        server = ContentServer.start("src/test/resources/home.json", 0)
        System.setProperty("flipboard.content.url", server.url)
    }

    @After fun stop() {
        opened.forEach { it.pause().stop().destroy() }
        server.stop()
        FirebaseRemoteConfig.getInstance().setDefaults(emptyMap())
    }

    /**
     * Twenty rounds of 50 ms of looper time plus a 30 ms real sleep: one second of posted work and
     * about 0.6 s for other threads.
     */
    private fun settle() = repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(30) }

    private fun home(): ActivityController<HomeCarouselActivity> {
        listOf("topic/news" to "News", "topic/science" to "Science").forEach { user.addSection(Section(it.first, it.second, "flipboard", null, null, false)) }
        return Robolectric.buildActivity(HomeCarouselActivity::class.java).setup().also { opened += it; settle() }
    }

    private fun open() = home().get()

    /**
     * Collects the texts of shown TextViews depth-first into out, empty ones included, such as the
     * search tab's empty query field.
     */
    private fun texts(v: View?, out: MutableList<String> = mutableListOf()): List<String> = out.also {
        if (v is TextView && v.isShown) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
    }

    /**
     * Tab indexes follow the keys list in the tab test: 0 home, 1 toc, 2 search, 3 notifications,
     * 4 profile.
     */
    private fun tab(a: HomeCarouselActivity, i: Int) = a.findViewById<ViewGroup>(R.id.bottom_nav_ui_bottom_nav)!!.getChildAt(i)
    private fun tap(a: HomeCarouselActivity, i: Int) = tab(a, i).performClick().also { settle() }
    private fun dot(a: HomeCarouselActivity, i: Int) = tab(a, i).findViewById<View>(R.id.bottom_nav_view_dot)!!.visibility
    private fun flipper(a: HomeCarouselActivity) = a.findViewById<ViewFlipper>(R.id.bottom_nav_ui_view_flipper)!!
    private fun pager(a: HomeCarouselActivity) = flipper(a).getChildAt(0) as HomeCarouselViewPager

    @Test fun homeShowsCarouselOfUserSections() {
        val a = open()
        // With the two saved sections the carousel has three pages, Science being index 2.
        assertEquals(3, pager(a).adapter!!.count)
        assertTrue(texts(pager(a)).containsAll(listOf("Morning briefing", "Budget passes")))
        pager(a).currentItem = 2; settle()
        assertEquals("Science", a.bottomNavUi.getCurrentSection()!!.getTitle())
        assertEquals(listOf("Comet seen"), a.bottomNavUi.getCurrentFeedItems()!!.map { it.getTitle() })
    }

    @Test fun eachTabShowsItsPageWithTapEventAndKeepsItAcrossRecreation() {
        val c = home(); val a = c.get()
        val keys = listOf("home", "toc", "search", "notifications", "profile")
        val shown = listOf("Science", "", "Ann followed Weekend Reads", "News") // search: its empty query field
        for (i in 1..4) {
            tap(a, i)
            assertEquals(i, flipper(a).displayedChild)
            assertTrue(shown[i - 1] in texts(flipper(a).currentView))
            // The new tab's icon is fully opaque and the one just left is dimmed to 0.32.
            assertEquals(listOf(1f, 0.32f), listOf(i, i - 1).map { tab(a, it).findViewById<View>(R.id.bottom_nav_view_icon)!!.alpha })
            // The last event names the new tab as method and the old one as nav_from; for example,
            // when i is 2 that is search from toc.
            assertEquals(listOf(keys[i], keys[i - 1]), UsageEvent.submitted.last().run { listOf(get(method), get(nav_from)) })
        }
        val events = UsageEvent.submitted.size
        // Tapping the tab that is already selected submits no event.
        tap(a, 4)
        assertEquals(events, UsageEvent.submitted.size)
        c.recreate().also { settle() }
        assertEquals(4, flipper(c.get()).displayedChild)
    }

    @Test fun backLeavesTabThenSectionPageThenHome() {
        val a = open()
        tap(a, 2)
        a.onBackPressed(); settle()
        assertEquals(0, flipper(a).displayedChild)
        pager(a).currentItem = 1
        // Tapping the home tab resets the carousel to its first page. Back from another page
        // returns to the first page without finishing, and only back from there finishes.
        tap(a, 0)
        assertEquals(0, pager(a).currentItem)
        pager(a).currentItem = 2; settle()
        a.onBackPressed(); settle()
        assertEquals(0, pager(a).currentItem)
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test fun newNotificationShowsDotUntilRead() {
        val a = open()
        assertEquals(View.VISIBLE, dot(a, 3))
        // Reading the notifications clears the unread count and hides the dot.
        tap(a, 3)
        assertEquals(0, user.unreadCount)
        assertEquals(View.GONE, dot(a, 3))
    }

    @Test fun tvTabTakesSlotThreeAndMovesNotificationDotToProfile() {
        // With the TV tab on, tab 3 shows TV content and both tabs 3 and 4 carry a dot; opening
        // tab 3 hides its dot.
        FirebaseRemoteConfig.getInstance().setDefaults(mapOf("tv_tab_enabled" to "true"))
        val a = open()
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(dot(a, 3), dot(a, 4)))
        tap(a, 3)
        assertTrue("The week in pictures" in texts(flipper(a).currentView))
        assertEquals(View.GONE, dot(a, 3))
    }

    @Test fun scrollToItemBlocksTouchUntilSettledThenCallsBack() {
        val pager = pager(open())
        val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0)
        var done = 0
        // Scrolling to the page already shown calls back at once. A real scroll refuses touches
        // and holds the callback until the scroll has ended.
        pager.scrollToItem(0, 100) { done++ }
        assertEquals(1, done)
        pager.scrollToItem(2, 100) { done++ }
        assertFalse(pager.dispatchTouchEvent(down))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        assertEquals(1, done)
        repeat(2) { pager.computeScroll() } // the frames Robolectric does not draw; ViewPager's own 300 ms would not be over
        settle()
        assertEquals(listOf(2, 2), listOf(done, pager.currentItem))
        assertTrue(pager.dispatchTouchEvent(down))
        // With scrolling disabled the pager does not intercept touches.
        pager.setScrollEnabled(false)
        assertFalse(pager.onInterceptTouchEvent(down))
    }
}
