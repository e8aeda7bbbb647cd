/*
 * Tests the app's dialog fragments inside a minimal host activity and defines helpers that other
 * tests import: host() builds a resumed activity, idle() drains the main looper and first() finds
 * a view by class. Each test builds a dialog and shows it with showInActivity. It then drains the
 * looper so the fragment transaction runs, and inspects the dialog window's views. Listener calls
 * are gathered in one list per test instance, so the assertions give the expected order of calls
 * directly.
 */
package flipboard.gui.dialog

import android.content.DialogInterface.*
import android.content.Intent
import android.os.Looper
import android.view.*
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import flipboard.activities.FlipboardActivity
import flipboard.reader.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

class HostActivity : FlipboardActivity() { override fun getScreenName() = "test" }

fun host() = Robolectric.buildActivity(HostActivity::class.java).setup()
fun idle() = shadowOf(Looper.getMainLooper()).idle()
/**
 * Depth-first search that checks the view itself, then each child in order, and returns the first
 * view of the class, or null when none matches.
 */
fun <T : View> View.first(c: Class<T>): T? = if (c.isInstance(this)) c.cast(this)
    else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).first(c) } }

@RunWith(RobolectricTestRunner::class)
class FLDialogsTest {
    private val controller = host()
    private val calls = mutableListOf<String>()

    private fun alert(cancelable: Boolean = true): FLAlertDialog {
        val f = FLAlertDialogFragment()
        f.setCancelableFlag(cancelable); f.setMessage("Which?"); f.setItems(arrayOf("A", "B"), 1)
        f.setPositiveTextRes(R.string.ok_button); f.setNeutralTextRes(R.string.cancel_button); f.setNegativeTextRes(R.string.cancel_button)
        // A dynamic proxy records each listener call as its method name minus its first two
        // characters, plus its second argument if there is one, so onItemClick with index 0
        // becomes ItemClick0.
        f.setListener(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DialogListener::class.java)) { _, m, a ->
            calls += m.name.substring(2) + (a.getOrNull(1) ?: ""); null } as DialogListener)
        f.showInActivity(controller.get(), "a"); idle()
        return f.dialog as FLAlertDialog
    }

    @Test
    fun contentViewProviderViewIsShown() {
        val f = FLAlertDialogFragment()
        f.setContentViewProvider { TextView(it).apply { text = "provided" } }
        f.showInActivity(controller.get(), "p"); idle()
        val found = ArrayList<View>()
        f.dialog!!.window!!.decorView.findViewsWithText(found, "provided", View.FIND_VIEWS_WITH_TEXT)
        assertEquals(1, found.size)
    }

    @Test
    fun alertSendsItemsButtonsAndCancelToItsListener() {
        val rows = alert().window!!.decorView.first(RecyclerView::class.java)!!
        // Index 1 was passed as the selected item, so only the second row starts checked.
        assertEquals(listOf(false, true), (0..1).map { (rows.getChildAt(it) as Checkable).isChecked })
        rows.getChildAt(0).performClick(); idle()
        for (b in listOf(BUTTON_POSITIVE, BUTTON_NEUTRAL, BUTTON_NEGATIVE)) { alert().getButton(b).performClick(); idle() }
        alert().cancel(); idle()
        // Every item click, button press and cancel is followed by its own Dismiss call.
        assertEquals("ItemClick0 Dismiss PositiveClick Dismiss NeutralClick Dismiss NegativeClick Dismiss Cancel Dismiss", calls.joinToString(" "))
    }

    @Test
    fun retainedUncancelableDialogOutlivesRotationAndBackUntoldAndMarksWhatItStarts() {
        alert(false)
        // The fragment is found again by its tag after recreation; the back press must leave the
        // uncancelable dialog showing.
        controller.recreate(); idle()
        val f = controller.get().supportFragmentManager.findFragmentByTag("a") as FLDialogFragment
        f.dialog!!.onBackPressed(); idle()
        assertTrue(f.dialog!!.isShowing)
        f.startActivity(Intent("x"))
        // An activity started from the dialog fragment carries the launched_by_flipboard_activity
        // flag.
        assertTrue(shadowOf(controller.get()).nextStartedActivity.getBooleanExtra("launched_by_flipboard_activity", false))
        f.dismiss(); idle()
        // Neither the recreation nor the back press reached the listener; only the final dismiss
        // did.
        assertEquals(listOf("Dismiss"), calls)
        assertFalse(f.isAdded)
    }

    @Test
    fun progressTextUpdatesAndShowNeedsAVisibleActivity() {
        val f = FLProgressDialogFragment()
        f.setMessage("a"); f.setIndeterminate(true); f.updateMessage("b")
        // This activity is only created, never started or resumed, so showing the dialog on it
        // adds nothing.
        f.showInActivity(Robolectric.buildActivity(HostActivity::class.java).create().get(), "p"); idle()
        assertFalse(f.isAdded)
        f.showInActivity(controller.get(), "p"); idle()
        val root = f.dialog!!.window!!.decorView
        assertTrue(root.first(ProgressBar::class.java)!!.run { isIndeterminate && isShown })
        // The shown message is the last update made before showing, b, not the first message a.
        assertEquals("b", root.first(TextView::class.java)!!.text.toString())
        f.updateMessage("c")
        assertEquals("c", root.first(TextView::class.java)!!.text.toString())
    }
}
