/*
 * Runs the app's network clients against a loopback ContentServer loaded from board-test.json. The
 * tests cover section paging with its item events, a board edit and delete made through the board
 * dialogs and read back through the API, and the error screens shown once the server is stopped.
 * JUnit makes a new instance for each test, so each test gets a server with fresh state on a free
 * port. Background results reach the main thread through settle(), and dialogs are found by
 * fragment tag on a single host activity.
 */
package flipboard.service

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import flipboard.activities.NetworkRequestsActivity
import flipboard.activities.ServiceListActivity
import flipboard.gui.board.showDeleteSectionDialog
import flipboard.gui.board.showEditBoardInfoDialog
import flipboard.gui.dialog.EditTextDialogFragment
import flipboard.reader.R
import flipboard.stub.ContentServer
import flipboard.toolbox.usage.UsageEvent.MethodEventData.unknown
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class ContentServerClientTest {
    /**
     * Port 0 lets the system pick a free port, so getUrl() differs between tests and is read only
     * once the server is bound.
     */
    private val server = ContentServer.start("src/test/resources/board-test.json", 0)
    /**
     * A getter rather than a stored value, so the manager's client is looked up on every use.
     */
    private val api get() = FlipboardManager.instance.networkManager.client
    /**
     * Built on first use; setup() takes the activity through create, start and resume so it can
     * host dialog fragments.
     */
    private val host by lazy { Robolectric.buildActivity(NetworkRequestsActivity::class.java).setup().get() }

    @Before fun point() { System.setProperty("flipboard.content.url", server.url) }
    @After fun stop() = server.stop()

    /**
     * Sleeps 20 ms and then runs whatever is queued on Robolectric's paused main looper, twenty
     * times over. That gives background requests about 400 ms to answer and post their results.
     */
    private fun settle() = repeat(20) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
    /**
     * Collects, depth first, the text of every TextView under the view. A view that is neither a
     * group nor a TextView adds nothing.
     */
    private fun texts(v: View): List<String> = (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } }
        ?: listOfNotNull((v as? TextView)?.text?.toString())
    /**
     * The casts fail the test if no fragment has that tag or its dialog is not an AlertDialog.
     */
    private fun ok(tag: String) = ((host.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog).getButton(BUTTON_POSITIVE).performClick()

    @Test fun sectionItemsLoadPageByPageWithTheirEvents() {
        val section = Section("board/w", null, null, null, null, false)
        val events = mutableListOf<String>()
        // The "+" marks events of a load-more fetch, which is how the two pages are told apart in
        // the expected string.
        section.itemEventBus.events().subscribe { events += it.javaClass.simpleName + if (it.isLoadMore) "+" else "" }
        assertTrue(SectionFetcher.fetch(section, false)); settle()
        assertTrue(SectionFetcher.fetch(section)); settle()
        // The server sends a pageKey only while items remain (to < all.size()), so after the
        // second page there is nothing left to fetch.
        assertFalse(SectionFetcher.fetch(section))
        // The server's meta() copies the title from the section's board, so this is the board's
        // title.
        assertEquals("Weekend", section.title)
        assertEquals(listOf("One", "Two", "Three"), section.items.map { it.title })
        assertEquals("LoadStarted ItemAdded ItemAdded LoadFinished LoadStarted+ ItemAdded+ LoadFinished+", events.joinToString(" "))
        // With the server stopped the next fetch cannot connect, and its failure must arrive as a
        // LoadFailed event.
        server.stop()
        SectionFetcher.fetch(section, false); settle()
        assertEquals("LoadFailed", events.last())
    }

    @Test fun boardEditedThroughBoardEditorReadsBackWithVersionUpAndDeletedBoardIsGone() {
        val section = Section("board/w", "Weekend", null, null, "magazine", false).apply { boardId = "w" }
        showEditBoardInfoDialog(host, section, true, unknown, "test"); settle()
        val edit = host.supportFragmentManager.findFragmentByTag("edit_dialog") as EditTextDialogFragment
        assertEquals("Weekend", edit.editText().text.toString())
        edit.editText().setText("Weekdays")
        // The server only applies an update whose version matches the board's, and then raises
        // that version by one.
        ok("edit_dialog"); settle()
        val board = api.getBoardInfo("w").blockingFirst().results.last()
        // The title changed and the version reads 2, so exactly one update went through, starting
        // from version 1.
        assertEquals("Weekdays 2", "${board.title} ${board.version}")
        showDeleteSectionDialog(section, host, "w", unknown, "test"); settle()
        ok("delete_board"); settle()
        // The delete removed the board from the server's list, so board() throws HttpError(404),
        // which Retrofit raises as an HttpException.
        assertEquals(404, assertThrows(HttpException::class.java) { api.getBoardInfo("w").blockingFirst() }.code())
    }

    @Test fun withTheServerStoppedCallersTakeTheirErrorPaths() {
        server.stop()
        // The server is stopped before the dialog loads its board, so it must show the error
        // message instead of the edit field.
        showEditBoardInfoDialog(host, Section().apply { boardId = "w" }, true, unknown, "test"); settle()
        assertTrue(texts(host.window.decorView).contains(host.getString(R.string.edit_magazine_error_message)))
        val intent = Intent(RuntimeEnvironment.getApplication(), ServiceListActivity::class.java).putExtra("service_id", "flipboard").putExtra("pageKey", "p1")
        val list = Robolectric.buildActivity(ServiceListActivity::class.java, intent).setup().get(); settle()
        // A section list that fails to load must show the empty-list text.
        assertEquals(list.getString(R.string.no_items), list.findViewById<TextView>(R.id.content_drawer_empty_text).text.toString())
    }
}
