package flipboard.gui

import android.app.Activity
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import flipboard.activities.AccountLoginActivity
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.service.FlipboardManager
import flipboard.service.Section
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class FollowHost : FlipboardActivity() {
    override fun getScreenName() = "host"
}

@RunWith(RobolectricTestRunner::class)
class FollowButtonTest {
    private val user get() = FlipboardManager.instance.user
    private lateinit var a: FollowHost

    @Before
    fun open() {
        listOf("topic/news", "topic/technology").forEach { user.addSection(Section(it, it, null, null, null, false)) }
        a = Robolectric.buildActivity(FollowHost::class.java).setup().get()
    }

    private fun settle() = repeat(10) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
    private fun button(s: Section) = FollowButton(a).also { a.findViewById<ViewGroup>(android.R.id.content).addView(it); it.setSection(s) }
    private fun flips(vararg b: FollowButton) = b.map { it.findViewById<ViewFlipper>(R.id.follow_button_flipper).displayedChild }
    private fun tap(b: FollowButton, following: Boolean) {
        b.findViewById<View>(if (following) R.id.following_button_internal else R.id.follow_button_internal).performClick()
        settle()
    }
    private fun dialog(tag: String) = (a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog
    private fun answer(tag: String, which: Int) = dialog(tag).getButton(which).performClick().also { settle() }
    private fun savedIds() = FlipboardManager(RuntimeEnvironment.getApplication()).user.sections.map { it.sectionId }

    @Test
    fun followAndUnfollowKeepBothButtonsAndTheSavedSectionsInStep() {
        val science = Section("topic/science", "Science", null, null, null, false)
        val (b1, b2) = listOf(button(science), button(science))
        tap(b1, false)
        assertEquals(listOf(1, 1), flips(b1, b2))
        assertEquals("Following Science", texts(a.window.decorView).last())
        tap(b2, true)
        assertEquals(listOf("Unfollow", "Stop following Science?", "Cancel", "Unfollow"), texts(dialog("unfollow_confirmation").window!!.decorView))
        answer("unfollow_confirmation", BUTTON_NEGATIVE)
        assertEquals(listOf(1, 1), flips(b1, b2))
        tap(b2, true)
        answer("unfollow_confirmation", BUTTON_POSITIVE)
        assertEquals(listOf(0, 0), flips(b1, b2))
        assertEquals(a.getString(R.string.unfollow_success_title), texts(a.window.decorView).last())
        assertEquals(listOf("topic/news", "topic/technology"), savedIds())
    }

    @Test
    fun unfollowIsRefusedWithTwoSectionsLeft() {
        val b = button(user.sections[0])
        tap(b, true)
        assertEquals(a.getString(R.string.unfollow_fail_error_title), texts(a.window.decorView).last())
        assertEquals(null, a.supportFragmentManager.findFragmentByTag("unfollow_confirmation"))
        assertEquals(listOf(1, 2), listOf(flips(b)[0], user.sections.size))
    }

    @Test
    fun anonymousUserSignsInFirstThenTheFollowIsRetried() {
        val b = button(Section("topic/locked", "Locked", null, null, null, true))
        tap(b, false)
        assertEquals(listOf("Sign in required", "Sign in to follow this section.", "Cancel", "OK"), texts(dialog("login").window!!.decorView))
        answer("login", BUTTON_POSITIVE)
        val request = shadowOf(a).nextStartedActivityForResult
        val login = Robolectric.buildActivity(AccountLoginActivity::class.java, request.intent).setup().get()
        login.findViewById<EditText>(R.id.login_name).setText("me")
        login.findViewById<View>(R.id.login_sign_in).performClick()
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(login).resultIntent)
        settle()
        assertEquals(listOf(1), flips(b))
        assertEquals(listOf("topic/news", "topic/technology", "topic/locked"), savedIds())
    }
}
