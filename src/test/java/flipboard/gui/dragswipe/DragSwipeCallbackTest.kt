/*
 * Checks DragSwipeCallback with a real ItemTouchHelper on a RecyclerView of five 50-pixel rows.
 * The test's DragListener moves entries in the backing list on each move and logs swipes and
 * finished drags, while canDrag treats the row reading 4 as fixed. Touch events go through the
 * list's dispatchTouchEvent, and then the looper clock is advanced so the helper's drag and settle
 * work runs. Afterwards getMovementFlags is read directly for a grid layout and for the fixed row.
 */
package flipboard.gui.dragswipe

import android.view.*
import android.widget.TextView
import androidx.recyclerview.widget.*
import androidx.recyclerview.widget.ItemTouchHelper.*
import androidx.recyclerview.widget.ItemTouchHelper.Callback.makeMovementFlags
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import flipboard.gui.dialog.host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DragSwipeCallbackTest {
    @Test
    fun dragDownTheListReportsOneMoveAndStopsAtAFixedRow() {
        val act = host().get()
        val items = mutableListOf(0, 1, 2, 3, 4)
        val log = mutableListOf<String>()
        val list = RecyclerView(act)
        // With no item animator a move is applied at once, so the positions read in onItemMoved
        // are current.
        list.itemAnimator = null
        list.adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun getItemCount() = items.size
            // Rows are 50 px high, so row n spans y 50n to 50n+50; y 25 lies inside row 0.
            override fun onCreateViewHolder(p: ViewGroup, t: Int) = object : ViewHolder(TextView(act).apply { height = 50 }) {}
            override fun onBindViewHolder(h: ViewHolder, p: Int) { (h.itemView as TextView).text = "${items[p]}" }
        }
        val drag = object : DragSwipeCallback.DragListener {
            override fun onItemSwiped(position: Int) { log += "swiped $position" }
            override fun onDragFinished(from: Int, fh: ViewHolder, to: Int, th: ViewHolder) { log += "$from>$to" }
            override fun onItemMoved(from: ViewHolder, to: ViewHolder) {
                items.add(to.adapterPosition, items.removeAt(from.adapterPosition))
                list.adapter!!.notifyItemMoved(from.adapterPosition, to.adapterPosition)
            }
            override fun canDrag(h: ViewHolder) = (h.itemView as TextView).text != "4"
        }
        val helper = ItemTouchHelper(DragSwipeCallback(drag, LinearLayoutManager(act).also { list.layoutManager = it }, false))
        helper.attachToRecyclerView(list)
        act.setContentView(list)
        // Action codes are 0 down, 1 up and 2 move; the up event waits a full second so the
        // release animation can finish and report the drop.
        fun touch(action: Int, y: Int) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y.toFloat(), 0))
            shadowOf(act.mainLooper).idleFor(Duration.ofMillis(if (action == 1) 1000 else 50))
        }
        touch(0, 25)
        helper.startDrag(list.findViewHolderForAdapterPosition(0)!!)
        // The finger moves down to y 275, past row 4 at 200 to 250, but row 0 comes to rest at
        // index 3, just above the fixed row.
        for (y in listOf(26, 75, 125, 175, 225, 275)) touch(2, y)
        touch(1, 275)
        // Three moves happened, yet onDragFinished is reported only once, with the start and end
        // positions.
        assertEquals(listOf("0>3"), log)
        assertEquals(listOf(1, 2, 3, 0, 4), items)
        fun flags(lm: LinearLayoutManager, pos: Int) = DragSwipeCallback(drag, lm, true).getMovementFlags(list, list.findViewHolderForAdapterPosition(pos)!!)
        // A grid allows dragging in all four directions and no swiping.
        assertEquals(makeMovementFlags(UP or DOWN or LEFT or RIGHT, 0), flags(GridLayoutManager(act, 2), 0))
        // Position 4 holds the fixed row, so it gets no movement flags at all.
        assertEquals(0, flags(LinearLayoutManager(act), 4))
    }
}
