/*
 * Checks the reply row and the thread overflow row of comments inside an activity from host(). For
 * ReplyButtonHolder it checks the label and badge for each kind of item and position, and that a
 * tap hands the item to a CommentInputHost and focuses the input with the soft keyboard shown. For
 * ThreadOverflowHolder it checks the count and the tap callback.
 */
package flipboard.gui.comments.reply

import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.*
import flipboard.gui.comments.CommentInputHost
import flipboard.gui.dialog.host
import flipboard.model.FeedItem
import flipboard.reader.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReplyRowsTest {
    @Test
    fun replyRowLabelsBadgeAndTapFocusTheInputAndOverflowRowCounts() {
        val act = host().get()
        val input = MultiAutoCompleteTextView(act).also { act.setContentView(it) }
        var replyTo: FeedItem? = null
        val host = object : CommentInputHost {
            override fun setReplyItem(item: FeedItem?) { replyTo = item }
            override fun getInputView() = input
        }
        val row = View.inflate(act, R.layout.comment_reply_button_row, null)
        val holder = ReplyButtonHolder(act, row)
        val badge = row.findViewById<TextView>(R.id.global_commentary_reply_to_thread_button_badge)
        val tweet = FeedItem().apply { service = "twitter"; authorDisplayName = "Ann" }
        val post = FeedItem().apply { service = "rss"; authorDisplayName = "Ann" }
        // Returns the label and the badge text, or "-" when the badge is hidden.
        fun bind(item: FeedItem?, pos: Int, toUser: Boolean = false): String {
            holder.bind(item, host, pos, toUser)
            return row.findViewById<TextView>(R.id.global_commentary_reply_to_thread_button_label).text.toString() +
                " " + (if (badge.visibility == View.VISIBLE) badge.text else "-")
        }
        // A tweet at position 0 gets the Twitter label and a Tweet badge. An RSS item at 0 asks
        // for a caption and at 1 replies to its author, and a null item reads just Reply.
        assertEquals("Reply on Twitter Tweet", bind(tweet, 0))
        assertEquals("Write a caption… -", bind(post, 0))
        assertEquals("Reply to Ann -", bind(post, 1))
        assertEquals("Reply Tweet", bind(tweet, 1, true))
        // The click uses the last bound item, the tweet.
        row.performClick()
        assertSame(tweet, replyTo)
        assertTrue(input.hasFocus() && shadowOf(act.getSystemService(InputMethodManager::class.java)).isSoftInputVisible)
        assertEquals("Reply -", bind(null, 1))

        var taps = 0
        val overflow = View.inflate(act, R.layout.comment_thread_overflow_row, null)
        ThreadOverflowHolder({ taps++ }, overflow).setCount(7)
        overflow.findViewById<View>(R.id.global_commentary_thread_overflow_view).performClick()
        // A count of 7 and one tap give "7 1".
        assertEquals("7 1", overflow.findViewById<TextView>(R.id.global_commentary_thread_overflow_count).text.toString() + " $taps")
    }
}
