package flipboard.gui.board

import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import flipboard.activities.FlipboardActivity
import flipboard.gui.dialog.EditTextDialogFragment
import flipboard.gui.dialog.FLAlertDialogFragment
import flipboard.gui.section.SectionActivity
import flipboard.gui.section.SectionNavigator
import flipboard.io.SectionFeedLoader
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.stub.ContentServer
import flipboard.toolbox.usage.UsageEvent.MethodEventData.unknown
import org.junit.After
import org.junit.Assert.assertEquals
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

class BoardHost : FlipboardActivity() {
    override fun getScreenName() = "host"
    override fun onCreate(savedInstanceState: Bundle?) {
        setBottomSheetEnabled(true)
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this))
    }
}

@RunWith(RobolectricTestRunner::class)
class BoardEditorTest {
    private lateinit var server: ContentServer
    private lateinit var a: BoardHost
    private val section = Section("board/weekend", "Weekend Reads", null, null, null, false).apply {
        boardId = "weekend"; info.subsections.add(FeedSectionLink().apply { remoteid = "topic/food"; title = "Food" })
    }

    @Before
    fun start() {
        server = ContentServer.start("src/test/resources/board-editor.json", 0)
        System.setProperty("flipboard.content.url", server.url)
        a = Robolectric.buildActivity(BoardHost::class.java).setup().get()
    }

    @After
    fun stop() = server.stop()

    private fun settle() = repeat(20) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
    private fun tap(root: View, text: String): Boolean = when {
        root is TextView && root.text.toString() == text -> generateSequence(root as View) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick().also { settle() }
        root is ViewGroup -> (0 until root.childCount).any { tap(root.getChildAt(it), text) }
        else -> false
    }
    private fun sheet() = ShadowDialog.getLatestDialog().window!!.decorView
    private fun get(path: String) = URL(server.url + path).readText()
    private fun edit(row: String, text: String): EditTextDialogFragment {
        showSectionActionSheet(a, section, unknown, "test"); settle()
        tap(sheet(), row)
        return (a.supportFragmentManager.findFragmentByTag("edit_dialog") as EditTextDialogFragment).apply {
            editText().setText(text)
            (dialog as AlertDialog).getButton(BUTTON_POSITIVE).performClick(); settle()
        }
    }

    @Test
    fun sheetEditsTitleAndDescriptionOnTheServer() {
        showSectionActionSheet(a, section, unknown, "test"); settle()
        assertEquals(listOf("Edit title", "Edit description", "Edit sources", "Delete magazine", "Removes Weekend Reads for everyone"), texts(sheet()))
        assertTrue(edit("Edit title", "").isAdded)
        assertTrue(get("boards/weekend").contains("\"version\":1"))
        assertTrue(!edit("Edit title", "Renamed").isAdded && "Done" in texts(a.window.decorView))
        edit("Edit description", "New words")
        assertTrue(get("boards/weekend").contains("\"title\":\"Renamed\",\"description\":\"New words\",\"version\":3"))
    }

    @Test
    fun bottomSheetPeeksAtTwoThirdsWithItsButtonAtTheEdge() {
        var dismissed = false
        val layout = a.bottomSheetLayout
        showSectionBottomSheet(a, section, unknown, "test") { dismissed = true }; settle()
        val button = (layout.sheetView as ViewGroup).getChildAt(1)
        assertEquals(listOf("Weekend Reads", "Food", "Edit"), texts(layout.sheetView!!))
        assertEquals(layout.height * 2f / 3f, layout.sheetTranslation)
        assertEquals(layout.sheetTranslation - button.height, button.y)
        layout.expandSheet()
        assertEquals(layout.height - button.height.toFloat(), button.y)
        layout.dismissSheet()
        assertTrue(dismissed)
    }

    @Test
    fun hiddenFranchiseIsExcludedOnTheServerAndHiddenForTheUser() {
        val item = FeedItem("post").apply { id = "w2"; title = "Long walks"; reason = "Because you follow Walking" }
        hideFranchise(a, section, item, FeedSectionLink().apply { remoteid = "topic/walking"; title = "Walking" }, "Walking"); settle()
        assertEquals(listOf("Because you follow Walking", "Hide from Walking"), texts(sheet()))
        tap(sheet(), "Hide from Walking")
        tap(a.window.decorView, "OK")
        assertTrue(get("sections/board%2Fweekend/items").contains("Slow bread") && !get("sections/board%2Fweekend/items").contains("Long walks"))
        assertTrue(FlipboardManager.instance.user.isItemHidden("w2"))
    }

    @Test
    fun deletingAFavoriteRemovesItFirstAndClosesTheOpenSectionScreen() {
        FlipboardManager.instance.user.addSection(section)
        SectionFeedLoader.loadSections().blockingFirst()
        SectionNavigator.openSection("board/weekend")
        val screen = Robolectric.buildActivity(SectionActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        var favorites: List<Section>? = null
        showDeleteSectionDialog(section, screen, "weekend", unknown, "test") { favorites = it }; settle()
        val dialog = (screen.supportFragmentManager.findFragmentByTag("delete_board") as FLAlertDialogFragment).dialog as AlertDialog
        assertEquals(listOf("Delete magazine", "Delete Weekend Reads? This can't be undone.", "Cancel", "Delete"), texts(dialog.window!!.decorView))
        dialog.getButton(BUTTON_POSITIVE).performClick(); settle()
        assertEquals(emptyList<Section>(), favorites)
        assertEquals("{\"sections\":[],\"favorites\":[]}", get("sections"))
        assertTrue(screen.isFinishing)
    }
}
