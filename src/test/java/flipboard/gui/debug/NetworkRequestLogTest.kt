/*
 * Drives the debug request log end to end: it points the app's content URL at a local
 * ContentServer loaded from a JSON fixture, makes one good and one failing request, and opens the
 * log screen from the About screen. The list fragment and the detail fragment both show entries
 * from the shared RequestLogStore entry list. The test edits that list directly to tell a fresh
 * read from a row that has not been reloaded. Steps must run in order, because the detail is
 * closed with back before the long-press and menu checks.
 */
package flipboard.gui.debug

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import flipboard.activities.AboutActivity
import flipboard.activities.NetworkRequestsActivity
import flipboard.activities.openFromProfile
import flipboard.io.RequestLogStore
import flipboard.reader.R
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SectionFetcher
import flipboard.stub.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shared.util.RequestLogFormatter

@RunWith(RobolectricTestRunner::class)
class NetworkRequestLogTest {
    private val server = ContentServer.start("src/test/resources/board-test.json", 0)

    @After fun stop() = server.stop()

    /**
     * Sleeps between twenty main-looper drains so work on background threads can post its results
     * before the next check.
     */
    private fun settle() = repeat(20) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }

    @Test fun listsTheAppsRequestsShowsOneFormattedAndCopiesTheUrlOfThePressedRow() {
        System.setProperty("flipboard.content.url", server.url)
        val about = openFromProfile(R.string.about_screen_title, AboutActivity::class.java).also { settle() }
        // The store lives for the whole process, so it is emptied first; only this test's two
        // requests are listed, the fetch at index 0 and the failing lookup at index 1.
        val store = RequestLogStore.instance.entries.apply { clear() }
        SectionFetcher.fetch(Section("board/w", null, null, null, null, false), false); settle()
        // The empty error callback absorbs the 404, so the failed request only ends up in the log.
        FlipboardManager.instance.networkManager.client.getBoardInfo("nosuch").blockingSubscribe({}, {})
        about.findViewById<View>(R.id.about_flipboard_logo).performClick()
        val c = Robolectric.buildActivity(NetworkRequestsActivity::class.java, shadowOf(about).nextStartedActivity).setup()
        val a = c.get()
        fun list() = a.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView() as ListView
        fun rows() = list().let { l -> (0 until l.adapter.count).map { (l.adapter.getView(it, null, l).findViewById<TextView>(R.id.settings_click_row_text)).text.toString() } }
        assertEquals(listOf("${server.url}sections/board%2Fw/items", "${server.url}boards/nosuch"), rows())

        // Row 1 is the failing request; its detail must survive the switch to landscape and the
        // recreation that follows.
        shadowOf(list()).performItemClick(1); settle()
        RuntimeEnvironment.setQualifiers("+land")
        c.configurationChange()
        val text = (a.supportFragmentManager.findFragmentById(R.id.fragment_container) as NetworkRequestFragment).requireView()
        val shown = ((text as android.view.ViewGroup).getChildAt(0) as android.view.ViewGroup).getChildAt(0) as TextView
        assertEquals(RequestLogFormatter.format(store[1]), shown.text.toString())
        assertTrue(shown.text.contains("Status: 404") && shown.text.contains("{\n  \"error\": \"no board nosuch\"\n}"))

        a.onBackPressedDispatcher.onBackPressed(); settle()
        // The list is not reloaded here, so row 0 still shows the removed fetch and its URL is
        // what gets copied; the menu action then re-reads the store, leaving one row.
        store.removeAt(0)
        list().onItemLongClickListener.onItemLongClick(list(), null, 0, 0)
        val clip = (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        assertEquals("${server.url}sections/board%2Fw/items", clip)
        shadowOf(a).clickMenuItem(R.id.flipboard_api_requests)
        assertEquals(listOf("${server.url}boards/nosuch"), rows())
    }
}
