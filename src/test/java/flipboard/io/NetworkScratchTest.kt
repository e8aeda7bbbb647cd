package flipboard.io

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import flipboard.activities.NetworkRequestsActivity
import flipboard.activities.ServiceListActivity
import flipboard.gui.board.showEditBoardInfoDialog
import flipboard.gui.dialog.EditTextDialogFragment
import flipboard.gui.section.SectionActivity
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.stub.ContentServer
import flipboard.toolbox.usage.UsageEvent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NetworkScratchTest {
    private fun settle() {
        repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(30) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun texts(v: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (!v.isShown) return out
        if (v is TextView && v.text.isNotEmpty()) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    private fun findList(v: View): ListView? = if (v is ListView) v else if (v is ViewGroup) (0 until v.childCount).asSequence().mapNotNull { findList(v.getChildAt(it)) }.firstOrNull() else null

    @Test
    fun all() {
        val server = ContentServer.start("stubs/content.json", 0)
        System.setProperty("flipboard.content.url", server.url)
        val ctx = RuntimeEnvironment.getApplication()
        // section screen
        val sa = Robolectric.buildActivity(SectionActivity::class.java, Intent(ctx, SectionActivity::class.java).putExtra("sid", "topic/news")).setup().get()
        settle()
        println("SECTION TEXTS: " + texts(sa.window.decorView))
        // board edit
        val ba = Robolectric.buildActivity(SectionActivity::class.java, Intent(ctx, SectionActivity::class.java).putExtra("sid", "board/weekend")).setup().get()
        settle()
        val board = Section("board/weekend", "Weekend Reads", null, null, null, false).apply { boardId = "weekend" }
        showEditBoardInfoDialog(ba, board, true, UsageEvent.MethodEventData.unknown, "test")
        settle()
        val dialog = ba.supportFragmentManager.findFragmentByTag("edit_dialog") as EditTextDialogFragment
        dialog.editText().setText("Renamed board")
        (dialog.dialog as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        println("BOARD after edit: " + java.net.URL(server.url + "boards/weekend").readText() + " local title=" + board.title)
        // request log
        val la = Robolectric.buildActivity(NetworkRequestsActivity::class.java).setup().get()
        settle()
        val list = findList(la.window.decorView)!!
        println("LOG count=" + list.adapter.count + " first=" + (list.adapter.getItem(0) as flipboard.model.RequestLogEntry).url)
        list.performItemClick(list.getChildAt(0), 0, 0)
        settle()
        println("DETAIL: " + texts(la.window.decorView).joinToString(" | ").take(600))
        la.onBackPressed(); settle()
        val list2 = findList(la.window.decorView)!!
        list2.onItemLongClickListener.onItemLongClick(list2, list2.getChildAt(1), 1, 1)
        println("CLIP: " + (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        // server down
        server.stop()
        val sa2 = Robolectric.buildActivity(SectionActivity::class.java, Intent(ctx, SectionActivity::class.java).putExtra("sid", "topic/zzz")).setup().get()
        settle()
        println("DOWN section finishing=" + sa2.isFinishing)
        showEditBoardInfoDialog(ba, board, true, UsageEvent.MethodEventData.unknown, "test")
        settle()
        println("DOWN board texts: " + texts(ba.window.decorView))
        val sl = Robolectric.buildActivity(ServiceListActivity::class.java, Intent(ctx, ServiceListActivity::class.java).putExtra("service_id", "twitter").putExtra("pageKey", "getMyLists?service=twitter")).setup().get()
        settle()
        println("DOWN servicelist texts: " + texts(sl.window.decorView))
        println("LOG last: " + flipboard.io.RequestLogStore.instance.entries.takeLast(3).map { it.url + " " + it.status })
    }
}
