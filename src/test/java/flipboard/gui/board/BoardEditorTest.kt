/*
 * Tests editing the weekend board from its section screen against a ContentServer serving
 * board-editor.json: title and description edits, the bottom sheet's geometry, hiding a source by
 * long press, and deleting the board. open() optionally saves the board as followed and then opens
 * its sheet. tap() clicks by visible text, actions() opens the Edit dialog, and edit() submits one
 * field. The tests check results both on screen and on the server, whose state get() reads back
 * over HTTP.
 */
package flipboard.gui.board

import flipboard.openSectionScreen
import flipboard.texts
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import core.app.R
import flipboard.flip.FlipView
import flipboard.gui.dialog.EditTextDialogFragment
import flipboard.gui.dialog.FLAlertDialogFragment
import flipboard.gui.section.SectionActivity
import flipboard.io.SectionFeedLoader
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.stub.ContentServer
import flipboard.toolbox.usage.UsageEvent
import flipboard.toolbox.usage.UsageEvent.CommonEventData
import flipboard.toolbox.usage.UsageEvent.EventDataType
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
import org.robolectric.shadows.ShadowDialog
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class BoardEditorTest {
    private lateinit var server: ContentServer
    private lateinit var a: SectionActivity

    @Before
    fun start() {
        server = ContentServer.start("src/test/resources/board-editor.json", 0)
        System.setProperty("flipboard.content.url", server.url)
    }

    @After
    fun stop() = server.stop()

    /** Opens the board's section screen; a followed board's sheet is opened from its bar. */
    private fun open(followed: Boolean) {
        if (followed) FlipboardManager.instance.user.addSection(Section("board/weekend", "Weekend Reads", null, null, null, false).apply { boardId = "weekend" }, false, true, null, null, null)
        a = openSectionScreen("board/weekend").get()
        settle()
        if (followed) tap(a.window.decorView, "Magazine")
    }

    /**
     * Twenty rounds of a 20 ms sleep and a main looper idle, about 400 ms.
     */
    private fun settle() = repeat(20) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
    private fun tap(root: View, text: String): Boolean = when {
        // Climbs from the matching TextView to the first view with a click listener, which first()
        // requires to exist. any() stops the search at the first match, and a text that is not
        // found returns false.
        root is TextView && root.text.toString() == text -> generateSequence(root as View) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick().also { settle() }
        root is ViewGroup -> (0 until root.childCount).any { tap(root.getChildAt(it), text) }
        else -> false
    }
    private fun sheet() = ShadowDialog.getLatestDialog().window!!.decorView
    private fun actions() = tap(a.bottomSheetLayout.sheetView!!, "Edit").let { sheet() }
    private fun get(path: String) = URL(server.url + path).readText()
    private fun edit(row: String, text: String): EditTextDialogFragment {
        tap(actions(), row)
        // The fragment is returned so callers can tell from isAdded whether the dialog stayed open
        // after the positive button.
        return (a.supportFragmentManager.findFragmentByTag("edit_dialog") as EditTextDialogFragment).apply {
            editText().setText(text)
            (dialog as AlertDialog).getButton(BUTTON_POSITIVE).performClick(); settle()
        }
    }

    @Test
    fun boardSheetOfTheSectionScreenEditsTitleAndDescriptionOnTheServer() {
        open(true)
        assertEquals(listOf("Weekend Reads", "Edit"), texts(a.bottomSheetLayout.sheetView!!))
        assertEquals(listOf("Edit title", "Edit description", "Edit sources", "Delete magazine", "Removes Weekend Reads for everyone"), texts(actions()))
        // An empty title keeps the dialog open and saves nothing, so the server still has version
        // 1. Each accepted edit then raises it by one, reaching 3 after the title and the
        // description.
        assertTrue(edit("Edit title", "").isAdded)
        assertTrue(get("boards/weekend").contains("\"version\":1"))
        assertTrue(!edit("Edit title", "Renamed").isAdded && "Done" in texts(a.window.decorView))
        // The save showed its progress dialog, and closed it once answered.
        val saving = ShadowDialog.getShownDialogs().filter { d -> ArrayList<View>().also { d.window!!.decorView.findViewsWithText(it, "Saving…", View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty() }
        assertTrue(saving.size == 1 && !saving[0].isShowing)
        edit("Edit description", "New words")
        assertTrue(get("boards/weekend").contains("\"title\":\"Renamed\",\"description\":\"New words\",\"version\":3"))
    }

    @Test
    fun bottomSheetPeeksAtTwoThirdsWithItsButtonAtTheEdge() {
        open(true)
        val layout = a.bottomSheetLayout
        val button = (layout.sheetView as ViewGroup).getChildAt(1)
        // The sheet peeks at two thirds of the layout height, with its button resting just above
        // that edge. For a 900 px layout and a 48 px button, that gives translation 600 and button
        // y 552; expanded, the button sits at the layout's bottom.
        assertEquals(layout.height * 2f / 3f, layout.sheetTranslation)
        assertEquals(layout.sheetTranslation - button.height, button.y)
        layout.expandSheet()
        assertEquals(layout.height - button.height.toFloat(), button.y)
    }

    @Test
    fun longPressHidesTheSourceOnTheServerAndTheItemFromTheOpenScreen() {
        open(false)
        // An unfollowed board ignores the long press; once followed, the press offers to hide the
        // item's source.
        assertFalse(a.findViewById<FlipView>(R.id.section_flip_view).currentView.child.performLongClick())
        open(true)
        a.bottomSheetLayout.dismissSheet(); settle()
        val flip = a.findViewById<FlipView>(R.id.section_flip_view)
        flip.currentView.child.performLongClick(); settle()
        assertEquals(listOf("Because you follow Food", "Hide from Food"), texts(sheet()))
        tap(sheet(), "Hide from Food")
        assertTrue("Stories from Food will be hidden from Weekend Reads" in texts(a.window.decorView))
        tap(a.window.decorView, "OK")
        // Hiding removes the item from the server's feed and from the open flip view, and marks it
        // hidden for the user.
        assertFalse(get("sections/board%2Fweekend/items").contains("Slow bread"))
        assertEquals(listOf("Long walks", ""), texts(flip))
        assertTrue(FlipboardManager.instance.user.isItemHidden("w1"))
    }

    @Test
    fun deletingAFavoriteRemovesItFirstAndClosesTheSectionScreen() {
        SectionFeedLoader.loadSections().blockingFirst()
        open(true)
        // Taps Delete magazine in the Edit dialog and returns the confirmation shown by the
        // delete_board fragment.
        fun delete() = tap(actions(), "Delete magazine").let { (a.supportFragmentManager.findFragmentByTag("delete_board") as FLAlertDialogFragment).dialog as AlertDialog }
        // With the server down the favorite stays, and the loading dialog closes.
        server.stop()
        // With the server stopped the delete fails: the loading dialog is gone and the screen
        // stays open.
        delete().getButton(BUTTON_POSITIVE).performClick(); settle()
        assertTrue(a.supportFragmentManager.findFragmentByTag("delete_board_loading") == null && !a.isFinishing)
        // start() brings up a new server and resets the content URL for the retry.
        start()
        val dialog = delete()
        assertEquals(listOf("Delete magazine", "Delete Weekend Reads? This can't be undone.", "Cancel", "Delete"), texts(dialog.window!!.decorView))
        dialog.getButton(BUTTON_POSITIVE).performClick(); settle()
        assertTrue(UsageEvent.submitted.any { it.data[CommonEventData.type] == EventDataType.delete })
        // The board must be gone from the server's sections, the screen closed and the user's
        // stored sections empty.
        assertTrue(get("sections").endsWith("\"favorites\":[]}") && "weekend" !in get("sections"))
        assertTrue(a.isFinishing)
        assertTrue(FlipboardManager(RuntimeEnvironment.getApplication()).user.sections.isEmpty())
    }
}
