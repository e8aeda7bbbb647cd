package flipboard.gui.board

import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import flipboard.activities.FlipboardActivity
import flipboard.gui.dialog.EditTextDialogFragment
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.service.BoardDeleted
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.User
import flipboard.stub.ContentServer
import flipboard.toolbox.usage.UsageEvent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class HostActivity : FlipboardActivity() {
    override fun getScreenName() = "host"
    override fun onCreate(savedInstanceState: Bundle?) {
        setBottomSheetEnabled(true)
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this))
    }
}

@RunWith(RobolectricTestRunner::class)
class BoardScratchTest {
    private fun settle() {
        repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(30) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun texts(v: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (!v.isShown) return out
        if (v is TextView && v.text.isNotEmpty()) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    private fun clickText(root: View, text: String): Boolean {
        if (root is TextView && root.text.toString() == text) {
            var v: View? = root
            while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
            return v!!.performClick()
        }
        if (root is ViewGroup) for (i in 0 until root.childCount) if (clickText(root.getChildAt(i), text)) return true
        return false
    }

    private fun sheetRoot() = ShadowDialog.getLatestDialog().window!!.decorView

    private fun board(url: String) = java.net.URL(url + "boards/weekend").readText()

    @Test
    fun all() {
        val server = ContentServer.start("stubs/content.json", 0)
        System.setProperty("flipboard.content.url", server.url)
        val a = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val section = Section("board/weekend", "Weekend Reads", null, null, null, false).apply {
            boardId = "weekend"; info.subsections.add(FeedSectionLink().apply { remoteid = "topic/food"; title = "Food" })
        }
        showSectionActionSheet(a, section, UsageEvent.MethodEventData.unknown, "test")
        settle()
        println("SHEET: " + texts(sheetRoot()))
        println("TRACK: " + UsageEvent.submitted.last())
        clickText(sheetRoot(), "Edit title"); settle()
        var dialog = a.supportFragmentManager.findFragmentByTag("edit_dialog") as EditTextDialogFragment
        println("PREFILL: " + dialog.editText().text)
        dialog.editText().setText("")
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); settle()
        println("EMPTY kept open=" + dialog.isAdded + " board=" + board(server.url))
        dialog.editText().setText("Renamed")
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); settle()
        println("AFTER TITLE: " + board(server.url) + " log=" + UsageEvent.submitted.filter { it.get(UsageEvent.CommonEventData.type) == UsageEvent.EventDataType.edit_title_description })
        showSectionActionSheet(a, section, UsageEvent.MethodEventData.unknown, "test"); settle()
        clickText(sheetRoot(), "Edit description"); settle()
        dialog = a.supportFragmentManager.findFragmentByTag("edit_dialog") as EditTextDialogFragment
        dialog.editText().setText("New words")
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); settle()
        println("AFTER DESC: " + board(server.url))
        showSectionActionSheet(a, section, UsageEvent.MethodEventData.unknown, "test"); settle()
        clickText(sheetRoot(), "Edit sources"); settle()
        println("SOURCES: " + texts(sheetRoot()))
        clickText(sheetRoot(), "Food"); settle()
        println("AFTER REMOVE: " + board(server.url))
        showSectionActionSheet(a, section, UsageEvent.MethodEventData.unknown, "test"); settle()
        clickText(sheetRoot(), "Edit sources"); settle()
        println("SOURCES2: " + texts(sheetRoot()))
        // bottom sheet
        var dismissed = false
        val layout = a.bottomSheetLayout
        showSectionBottomSheet(a, section, UsageEvent.MethodEventData.unknown, "test") { dismissed = true }
        settle()
        val btn = (layout.sheetView as ViewGroup).getChildAt(1)
        println("BOTTOM: h=" + layout.height + " showing=" + layout.isSheetShowing + " t=" + layout.sheetTranslation + " sheetTY=" + layout.sheetView!!.translationY + " btnY=" + btn.y + " btnH=" + btn.height + " texts=" + texts(layout.sheetView!!))
        layout.expandSheet()
        println("EXPANDED: t=" + layout.sheetTranslation + " btnY=" + btn.y)
        btn.performClick(); settle()
        println("BTN SHEET: " + texts(sheetRoot()))
        ShadowDialog.getLatestDialog().dismiss()
        layout.dismissSheet()
        println("DISMISSED cb=" + dismissed)
        // hide franchise
        val item = FeedItem("post").apply { id = "w1"; title = "Slow bread"; reason = "Because you follow Food" }
        hideFranchise(a, section, item, FeedSectionLink().apply { remoteid = "topic/walking"; title = "Walking" }, "Walking")
        settle()
        println("FRANCHISE SHEET: " + texts(sheetRoot()))
        clickText(sheetRoot(), "Hide from Walking"); settle()
        println("SNACK: " + texts(a.window.decorView))
        clickText(a.window.decorView, "OK"); settle()
        println("AFTER EXCL: " + board(server.url) + " hidden=" + FlipboardManager.instance.user.isItemHidden("w1"))
        // delete
        flipboard.io.SectionFeedLoader.loadSections().blockingFirst()
        println("FAV? " + flipboard.io.SectionFeedLoader.isFavorite(section))
        val events = mutableListOf<Any>()
        User.eventBus.events().subscribe { events.add(it) }
        showDeleteSectionDialog(section, a, "weekend", UsageEvent.MethodEventData.unknown, "test") { println("FAVS " + it) }
        settle()
        val del = a.supportFragmentManager.findFragmentByTag("delete_board") as flipboard.gui.dialog.FLAlertDialogFragment
        println("DELETE DIALOG: " + texts(del.dialog!!.window!!.decorView))
        (del.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); settle()
        println("AFTER DELETE: favs=" + java.net.URL(server.url + "sections").readText().substringAfter("favorites") + runCatching { board(server.url) } + " events=" + events.map { it.javaClass.simpleName } + " deleted=" + events.any { it is BoardDeleted })
        server.stop()
    }
}
