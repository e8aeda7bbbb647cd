/*
 * Opens items from a local content server in the detail screen and checks each kind of page: web,
 * image, video, magazine, a placeholder for an unknown item, and the roadblock after the free
 * views. section builds and loads a section, open starts the detail for one item and keeps its
 * controller in shown, and page returns the view the detail shows. Network replies arrive off the
 * main thread, so settle alternates idling the main looper with real sleeps before anything is
 * asserted.
 */
package flipboard.activities

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import android.widget.VideoView
import androidx.fragment.app.DialogFragment
import core.app.R
import flipboard.flip.FlipView
import flipboard.gui.RoadBlock
import flipboard.gui.actionbar.FLToolbar
import flipboard.gui.item.FlipmagDetailView
import flipboard.gui.item.ImageDetailView
import flipboard.gui.item.RelatedItemsPage
import flipboard.gui.item.VideoDetailView
import flipboard.gui.item.WebDetailView
import flipboard.gui.section.SectionPlaceholderView
import flipboard.service.Account
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SectionFetcher
import flipboard.stub.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DetailActivityTest {
    private lateinit var server: ContentServer
    private val app get() = FlipboardManager.instance

    /**
     * A new server for each test from detail.json, with its url published before any section
     * fetches.
     */
    @Before fun start() {
        server = ContentServer.start("src/test/resources/detail.json", 0)
        System.setProperty("flipboard.content.url", server.url)
    }

    @After fun stop() = server.stop()

    /**
     * Thirty rounds of idling plus a 30 ms sleep give background replies about 900 ms to arrive;
     * with ms = 100 the main clock also moves 3 s in total.
     */
    private fun settle(ms: Long = 0) = repeat(30) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        Thread.sleep(30)
    }

    /**
     * Adds the section to the user and, when load is set, fetches up to three times, stopping
     * early at the end of the feed; settle lets each fetch land before the next round checks
     * hasItems.
     */
    private fun section(id: String, service: String = "flipboard", load: Boolean = true) = Section(id, null, service, null, null, false).also {
        app.user.addSection(it)
        if (load) repeat(3) { _ -> if (!it.isEndOfFeed) SectionFetcher.fetch(it, it.hasItems()).also { settle() } }
    }

    /**
     * extras runs on the intent before launch, letting a test add values such as
     * pages_since_last_ad or section_fetch_new.
     */
    private fun open(sid: String, item: String, extras: Intent.() -> Unit = {}): DetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), DetailActivity::class.java).putExtra("sid", sid)
            .putExtra("extra_current_item", item).putExtra("launched_by_flipboard_activity", true).apply(extras)
        shown = Robolectric.buildActivity(DetailActivity::class.java, intent).setup()
        return shown.get().also { settle() }
    }

    /**
     * The controller of the last opened detail, used by tests that rotate or recreate it.
     */
    private lateinit var shown: ActivityController<DetailActivity>

    private fun page(a: DetailActivity): View = a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

    private fun web(a: DetailActivity) = (page(a) as WebDetailView).webView as WebView

    @Test fun webItemBackWalksHistoryThenCloses() {
        section("topic/mix")
        val a = open("topic/mix", "w1")
        val web = shadowOf(web(a))
        assertEquals("https://example.com/w1", web.lastLoadedUrl)
        // With two history entries, the first back only steps the web view back, and the second
        // finishes the screen.
        web.pushEntryToHistory("https://example.com/w1")
        web.pushEntryToHistory("https://example.com/w2")
        a.onBackPressed()
        assertFalse(a.isFinishing)
        assertEquals(1, web.goBackInvocations)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test fun imageItemClosesOnSingleTapWithPagesSinceLastAd() {
        section("topic/mix")
        val a = open("topic/mix", "i1") { putExtra("pages_since_last_ad", 2) }
        val image = (page(a) as ImageDetailView).getChildAt(0)
        val down = SystemClock.uptimeMillis()
        // A down and an up 20 ms apart on the same point form a tap; settle(50) moves the main
        // clock 1.5 s, so delayed tap handling has run.
        image.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        image.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 5f, 5f, 0))
        settle(50)
        assertTrue(a.isFinishing)
        // The pages_since_last_ad value sent in comes back unchanged in the result.
        assertEquals(3, shadowOf(a).resultCode)
        assertEquals(2, shadowOf(a).resultIntent.getIntExtra("pages_since_last_ad", -1))
    }

    @Test fun videoItemPlaysItsVideo() {
        section("topic/mix")
        val page = page(open("topic/mix", "v1")) as VideoDetailView
        assertEquals("https://example.com/v1.mp4", shadowOf(page.findViewById<VideoView>(R.id.detail_video_view)).videoURIString)
    }

    @Test fun magazineItemFlipsItsPagesWithRelatedItemsWhenSignedIn() {
        section("topic/mix")
        // Signed out, the magazine is a single page; once signed in it has three magazine pages
        // followed by a related items page.
        assertEquals(1, (page(open("topic/mix", "m1")) as FlipView).numberOfPages)
        app.accountManager.addAccount(Account("flipboard", "u1", "Me", null, null))
        val a = open("topic/mix", "m1")
        val flip = page(a) as FlipView
        val mag = flip.getPageView(0) as FlipmagDetailView
        assertEquals(3, mag.pageCount)
        assertTrue(flip.getPageView(1) is RelatedItemsPage)
        (mag.getChildAt(0) as FlipView).flipTo(1)
        settle()
        assertEquals(1, mag.currentPage)
        a.finish()
        // After flipping to the magazine's second page, the result reports 2 pages since the last
        // ad.
        assertEquals(2, shadowOf(a).resultIntent.getIntExtra("pages_since_last_ad", -1))
    }

    @Test fun unknownItemLoadsOnceTheServerAddsIt() {
        section("topic/other", load = false)
        val a = open("topic/other", "w1") { putExtra("section_fetch_new", true) }
        assertTrue(page(a) is SectionPlaceholderView)
        // The placeholder waits; once the item is flipped on the server and 100 ms ticks pass, the
        // same screen loads it without being reopened.
        app.networkManager.client.flipItem("topic/other", "w1").blockingFirst()
        settle(100)
        assertEquals("https://example.com/w1", shadowOf(web(a)).lastLoadedUrl)
        assertFalse(a.isFinishing)
    }

    @Test fun roadblockFollowsTheFreeViewsAndSigningInDoesNotPassIt() {
        section("gazette/top", "gazette")
        // Reopening t1 does not count again, so t1, t2 and t3 are the free views and t4 meets the
        // roadblock.
        for (id in listOf("t1", "t2", "t3", "t1")) assertTrue(page(open("gazette/top", id)) is WebDetailView)
        val a = open("gazette/top", "t4")
        page(a).findViewById<View>(R.id.roadblock_sign_in).performClick()
        assertTrue(a.isFinishing)
        val login = Robolectric.buildActivity(ServiceLoginActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        login.findViewById<EditText>(R.id.login_name).setText("Me")
        login.findViewById<View>(R.id.login_sign_in).performClick()
        // Signing in adds the gazette account, yet reopening t4 still shows the roadblock.
        assertTrue(app.user.getAccount("gazette") != null)
        assertTrue(page(open("gazette/top", "t4")) is RoadBlock)
    }

    @Test fun relatedMeteredItemCountsAndMeetsTheRoadblockAndLeavesTheSectionAsItWas() {
        val mix = section("topic/mix")
        val ids = mix.items.map { it.id }
        section("gazette/top", "gazette")
        // Viewing t3 and t4 first uses two free views, so from the related page the first tapped
        // story still opens and the second meets the roadblock.
        for (id in listOf("t3", "t4")) open("gazette/top", id)
        app.accountManager.addAccount(Account("flipboard", "u1", "Me", null, null))
        val a = open("topic/mix", "m1")
        val related = (page(a) as FlipView).getPageView(1) as ViewGroup
        fun tap(title: String): View {
            (0 until related.childCount).map { related.getChildAt(it) as TextView }.first { it.text == title }.performClick()
            return page(Robolectric.buildActivity(DetailActivity::class.java, shadowOf(a).nextStartedActivity).setup().get().also { settle() })
        }
        assertTrue(tap("T1") is WebDetailView)
        assertTrue(tap("T2") is RoadBlock)
        // Opening related stories leaves the mix section's item order and the related list itself
        // unchanged.
        assertEquals(ids, mix.items.map { it.id })
        assertEquals((0 until related.childCount).map { (related.getChildAt(it) as TextView).text },
            ((page(open("topic/mix", "m1")) as FlipView).getPageView(1) as ViewGroup).let { p -> (0 until p.childCount).map { (p.getChildAt(it) as TextView).text } })
    }

    @Test fun readerViewOpensFromTheToolbarAndItsLinkKeepsTheDetail() {
        section("topic/mix")
        val a = open("topic/mix", "w1")
        val web = web(a)
        fun openReader(d: DetailActivity = a): DialogFragment {
            // Reports the page as finished, taps the toolbar's reader item, and returns the sheet
            // tagged reader.
            shadowOf(web(d)).webViewClient.onPageFinished(web(d), "https://example.com/w1")
            page(d).findViewById<FLToolbar>(R.id.toolbar).findViewById<View>(R.id.menu_reader_view_mode).performClick()
            settle()
            return d.supportFragmentManager.findFragmentByTag("reader") as DialogFragment
        }
        val preview = openReader().requireDialog().findViewById<WebView>(R.id.reader_view_preview)
        assertTrue(shadowOf(preview).lastLoadDataWithBaseURL.data.contains("Body of the story"))
        // A link tapped in the reader loads in the detail's own web view and closes the sheet,
        // leaving the detail open.
        shadowOf(preview).webViewClient.shouldOverrideUrlLoading(preview, "https://example.com/link")
        settle()
        assertEquals("https://example.com/link", shadowOf(web).lastLoadedUrl)
        assertNull(a.supportFragmentManager.findFragmentByTag("reader"))
        assertFalse(a.isFinishing)
        val sheet = openReader()
        RuntimeEnvironment.setQualifiers("+land")
        shown.configurationChange()
        // Rotation keeps the same detail instance and the open sheet; the sheet's own reader item
        // then closes it.
        assertTrue(shown.get() === a && sheet.isAdded)
        sheet.requireDialog().findViewById<View>(R.id.menu_reader_view_mode).performClick()
        settle()
        assertNull(a.supportFragmentManager.findFragmentByTag("reader"))
        assertFalse(a.isFinishing)
        // Recreated with the sheet open, the detail shows again without it.
        openReader()
        shown.recreate()
        settle()
        assertNull(shown.get().supportFragmentManager.findFragmentByTag("reader"))
        assertFalse(shown.get().isFinishing)
        // Dismissing the sheet on the recreated detail finishes that detail.
        openReader(shown.get()).dismiss()
        settle()
        assertTrue(shown.get().isFinishing)
    }

    @Test fun fullScreenVideoShowsInItsDialogAndHides() {
        section("topic/mix")
        val a = open("topic/mix", "w1")
        val chrome = shadowOf(web(a)).webChromeClient
        val video = View(a)
        var hidden = false
        // The callback records when the page is told to leave full screen.
        chrome.onShowCustomView(video) { hidden = true }
        settle()
        assertTrue(a.supportFragmentManager.findFragmentByTag("video") != null)
        // The full-screen view sits in the video container while the fragment tagged video is
        // shown; hiding removes the fragment and detaches the view.
        assertEquals(R.id.videoview_container, (video.parent as View).id)
        chrome.onHideCustomView()
        settle()
        assertTrue(hidden)
        assertNull(a.supportFragmentManager.findFragmentByTag("video"))
        assertNull(video.parent)
    }
}
