/*
 * Exercises the section screen end to end against a ContentServer that each test starts from a
 * JSON fixture and sets as the content URL. Sections are followed on the shared user and opened
 * through openSectionScreen. They are then driven with synthetic drags on the window, after which
 * settle lets network work and delayed looper tasks finish. Checks read the shown texts of the
 * FlipView to see pages, empty states and reloads. They read started intents to see where taps
 * lead.
 */
package flipboard.gui.section

import flipboard.openSectionScreen
import flipboard.texts
import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import java.time.Duration
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.widget.ListView
import android.widget.TextView
import core.app.R
import flipboard.activities.DetailActivity
import flipboard.activities.MuteActivity
import flipboard.flip.FlipView
import flipboard.gui.SectionRefreshLayout
import flipboard.gui.board.HomeCarouselActivity
import flipboard.model.Magazine
import flipboard.service.AccountManager
import flipboard.service.BoardDeleted
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.stub.ContentServer
import flipboard.toolbox.usage.UsageEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SectionViewFragmentTest {
    /**
     * Reassigned by tests that switch fixtures or restart the server, and stopped after each test.
     */
    private lateinit var server: ContentServer
    private val user get() = FlipboardManager.instance.user

    @Before
    fun start() {
        server = ContentServer.start("src/test/resources/section-test.json", 0)
        System.setProperty("flipboard.content.url", server.url)
    }

    @After
    fun stop() = server.stop()

    /**
     * idleFor advances the looper clock by 20 ms in each of the fifteen rounds, so delayed tasks
     * run as well.
     */
    private fun settle() = repeat(15) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }

    private fun open(id: String) = openSectionScreen(id).also { settle() }

    /**
     * The id also serves as the section's second constructor argument, and the section is added to
     * the user's followed sections.
     */
    private fun follow(id: String) = Section(id, id, null, null, null, false).also { user.addSection(it) }
    private fun flipView(a: Activity) = a.findViewById<FlipView>(R.id.section_flip_view)

    /**
     * Sends down, two moves and up, 50 ms apart, starting at the view's horizontal centre and a
     * quarter of its height; the factor f runs 0, 0.5, 1, 1, so a dy of -300 reaches -150 and then
     * -300.
     */
    private fun drag(v: View, dx: Float, dy: Float) {
        for ((i, a) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex()) {
            val f = minOf(i, 2) / 2f
            v.dispatchTouchEvent(MotionEvent.obtain(0L, i * 50L, a, v.width / 2f + dx * f, v.height / 4f + dy * f, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun showsItemsPageByPageInBothOrientationsAndOpensTheTappedOne() {
        follow("a")
        for (horizontal in listOf(false, true)) {
            // Committed at once so the screen reads the orientation when it opens.
            FlipboardManager.instance.sharedPrefs.edit().putBoolean("horizontal_flip", horizontal).commit()
            val c = open("a")
            val flip = flipView(c.get())
            assertEquals(3, flip.numberOfPages)
            assertEquals(if (horizontal) FlipView.Orientation.HORIZONTAL else FlipView.Orientation.VERTICAL, flip.orientation)
            assertEquals(listOf("Alpha one", ""), texts(flip))
            // The drag runs along the flip axis: leftward when horizontal, upward when vertical.
            drag(c.get().window.decorView, if (horizontal) -300f else 0f, if (horizontal) 0f else -300f)
            assertEquals(listOf("Alpha two", ""), texts(flip))
            // Recreation keeps the second page, index 1, current.
            c.recreate()
            settle()
            assertEquals(1, flipView(c.get()).currentViewIndex)
            flipView(c.get()).currentView.child.performClick()
            val detail = shadowOf(c.get()).nextStartedActivity
            assertEquals(DetailActivity::class.java.name, detail.component!!.className)
            // Tapping the page's item opens the detail screen for item a2.
            assertEquals("a2", detail.getStringExtra("extra_current_item"))
        }
        // A special section is never flipped horizontally.
        assertEquals(FlipView.Orientation.VERTICAL, flipView(open("shared").get()).orientation)
    }

    @Test
    fun flippingToTheLastPageLoadsTheNextOneUntilAllAreReached() {
        server.stop()
        server = ContentServer.start("src/test/resources/paging-test.json", 0)
        System.setProperty("flipboard.content.url", server.url)
        follow("p")
        val a = open("p").get()
        // Each of five rounds reads the first text of the current page and then flips up; reaching
        // P5 means further pages were fetched each time the last loaded one was reached.
        val titles = (1..5).map { texts(flipView(a))[0].also { drag(a.window.decorView, 0f, -300f); settle() } }
        assertEquals((1..5).map { "P$it" }, titles)
    }

    @Test
    fun pullReloadsItemsChangedOnTheServer() {
        val section = follow("a")
        val a = open("a").get()
        val pull = flipView(a).parent as SectionRefreshLayout
        // Flips an item into section a on the server, so the pull has something new to fetch.
        FlipboardManager.instance.networkManager.client.flipItem("a", "b1").blockingFirst()
        // A 1200 px downward drag is far enough to start the refresh.
        drag(pull, 0f, 1200f)
        assertTrue(pull.isRefreshing)
        // Robolectric draws no frames, so the end of the spinner's drop animation is signalled here.
        (SwipeRefreshLayout::class.java.getDeclaredField("mRefreshListener").apply { isAccessible = true }.get(pull) as Animation.AnimationListener).onAnimationEnd(null)
        settle()
        // Finishing the reload submits a section/reload usage event and stops the spinner, and the
        // page count rises from 3 to 4.
        assertTrue(UsageEvent.submitted.last().toString().startsWith("section/reload"))
        assertFalse(pull.isRefreshing)
        assertEquals(4, flipView(a).numberOfPages)
        // A later LoadStarted event does not turn the spinner back on.
        section.itemEventBus.post(Section.ItemEvent.LoadStarted(true))
        settle()
        assertFalse(pull.isRefreshing)
    }

    private fun clickButton(a: Activity) = a.findViewById<View>(R.id.no_content_button).performClick()

    @Test
    fun emptySectionShowsTheNoContentStateOfItsCase() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        // Without a network, the empty section shows only the no-connection message.
        assertEquals(listOf("No network connection."), texts(flipView(open("empty").get())))
        shadowOf(cm).setActiveNetworkInfo(network)
        follow("empty")
        val loading = synchronized(server) { open("empty").get() }
        // Checked before settle, while the load is still running.
        assertTrue(texts(flipView(loading)).contains("Loading…"))
        settle()
        assertEquals(listOf("There are no items here yet."), texts(flipView(loading)))
        assertEquals(listOf("Nothing has been shared with you yet."), texts(flipView(open("shared").get())))
        val friends = open("friends").get()
        assertEquals(listOf("No flips from friends yet.", "Find people to follow"), texts(flipView(friends)))
        clickButton(friends)
        // The button in the friends empty state opens the home carousel.
        assertEquals(HomeCarouselActivity::class.java.name, shadowOf(friends).nextStartedActivity.component!!.className)
        user.setMagazines(listOf(Magazine().apply { remoteid = "mag" }))
        val mag = open("mag").get()
        assertEquals("This magazine is empty", texts(flipView(mag))[0])
        clickButton(mag)
        // The magazine's button starts an activity for it and also adds the magazine to the user's
        // sections.
        assertEquals("mag", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.getStringExtra("sid"))
        assertTrue(user.findSectionById("mag") != null)
        follow("gone")
        // A section the server does not know shows a message containing 404.
        assertTrue(texts(flipView(open("gone").get()))[0].contains("404"))
    }

    @Test
    fun hiddenItemsCanBeUnmutedFromTheEmptySection() {
        val section = follow("h")
        open("h")
        // Hiding the item loaded by the first open leaves the reopened section with nothing but
        // hidden items.
        user.hideItem(section.items[0])
        val a = open("h").get()
        assertEquals("Hidden items", texts(flipView(a))[0])
        clickButton(a)
        // The button asks MuteActivity for a result; its first row is tapped and RESULT_OK is sent
        // back.
        val request = shadowOf(a).nextStartedActivityForResult
        val mute = Robolectric.buildActivity(MuteActivity::class.java, request.intent).setup().get()
        shadowOf(mute.findViewById<ListView>(core.res.R.id.mute_list)).performItemClick(0)
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, null)
        settle()
        // The unmuted item is shown again.
        assertEquals(listOf("Hidden one", ""), texts(flipView(a)))
    }

    @Test
    fun closesOnUnfollowAndOnBoardDeletion() {
        val section = follow("a")
        val unfollowed = open("a").get()
        user.unsubscribe(section, false, "test", null, null)
        settle()
        // Unfollowing the open section finishes its screen.
        assertTrue(unfollowed.isFinishing)
        follow("a")
        val deleted = open("a").get()
        AccountManager.eventBus.post(BoardDeleted(user, section))
        settle()
        // A BoardDeleted event for the section finishes its screen too.
        assertTrue(deleted.isFinishing)
    }

    @Test
    fun unknownIdIsLookedUpOrClosesTheScreen() {
        server.stop()
        // With the server down an unknown id cannot be looked up, so the screen closes.
        assertTrue(open("nosuch").get().isFinishing)
        start()
        // Section b is not followed, but once the server is back it is looked up and shown.
        val found = open("b").get()
        assertEquals(listOf("Beta one", ""), texts(flipView(found)))
        flipView(found).currentView.child.performClick()
        val detail = Robolectric.buildActivity(DetailActivity::class.java, shadowOf(found).nextStartedActivity).setup().get()
        assertFalse(detail.isFinishing)
        // An id that the server also lacks still closes the screen.
        assertTrue(open("nosuch").get().isFinishing)
    }
}
