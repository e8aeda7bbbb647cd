/*
 * Drives the follow button of the section screen against a ContentServer serving
 * board-editor.json, with two topic sections saved for the user before each test. Each helper
 * performs one user step, and settle() then pumps the main looper so the screen has caught up
 * before the next assertion. flip() reports which face of the button's ViewFlipper is shown; the
 * tests expect 1 once following and 0 after unfollowing. savedIds() checks the user's sections
 * through a newly built FlipboardManager rather than the shared instance.
 */
package flipboard.gui

import flipboard.openSectionScreen
import flipboard.texts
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
import flipboard.app.R
import flipboard.gui.section.SectionActivity
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.stub.ContentServer
import flipboard.util.FirstLaunchHelper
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
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class FollowButtonTest {
    private lateinit var server: ContentServer
    private lateinit var a: SectionActivity

    @Before
    fun start() {
        server = ContentServer.start("src/test/resources/board-editor.json", 0)
        System.setProperty("flipboard.content.url", server.url)
        listOf("topic/news", "topic/technology").forEach { FlipboardManager.instance.user.addSection(Section(it, it, null, null, null, false)) }
    }

    @After
    fun stop() = server.stop()

    private fun open(id: String) {
        a = openSectionScreen(id).get()
        settle()
    }

    /**
     * Ten rounds of a 20 ms sleep followed by idling the main looper, about 200 ms in all, so
     * results posted from other threads get run.
     */
    private fun settle() = repeat(10) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
    private fun flip() = a.findViewById<ViewFlipper>(R.id.follow_button_flipper).displayedChild
    private fun tap(following: Boolean) {
        // The assertion fails if the flipper is showing the other button, so each tap also checks
        // the expected state.
        val button = a.findViewById<View>(if (following) R.id.following_button_internal else R.id.follow_button_internal)
        assertTrue(button.isShown)
        button.performClick()
        settle()
    }
    /**
     * The cast fails if no fragment with that tag is present.
     */
    private fun dialog(tag: String) = (a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog
    private fun answer(tag: String, which: Int) = dialog(tag).getButton(which).performClick().also { settle() }
    private fun savedIds() = FlipboardManager(RuntimeEnvironment.getApplication()).user.sections.map { it.sectionId }
    /**
     * Takes the request the section screen started for a result, completes the login screen built
     * from it, and hands its result intent back as RESULT_OK, as the system would on return.
     */
    private fun signIn() {
        val request = shadowOf(a).nextStartedActivityForResult
        val login = Robolectric.buildActivity(AccountLoginActivity::class.java, request.intent).setup().get()
        login.findViewById<EditText>(R.id.login_name).setText("me")
        login.findViewById<View>(R.id.login_sign_in).performClick()
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(login).resultIntent)
        settle()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun sectionScreenFollowsAndUnfollowsWithPullToRefreshOnAndOff() {
        // The whole follow and unfollow cycle runs once with pull-to-refresh on and once with it
        // off; commit() stores the setting before the screen opens.
        for (pull in listOf(true, false)) {
            FlipboardManager.instance.sharedPrefs.edit().putBoolean("pull_to_refresh", pull).commit()
            open("board/weekend")
            assertEquals(1, a.findViewById<TextView>(R.id.follow_button_internal).layout.lineCount)
            tap(false)
            assertEquals(1, flip())
            assertEquals("Following Weekend Reads", texts(a.window.decorView).last())
            tap(true)
            assertEquals(listOf("Unfollow", "Stop following Weekend Reads?", "Cancel", "Unfollow"), texts(dialog("unfollow_confirmation").window!!.decorView))
            // Cancel keeps the section followed; confirming flips the button back, finishes the
            // screen and leaves just the two sections from start().
            answer("unfollow_confirmation", BUTTON_NEGATIVE)
            assertEquals(1, flip())
            tap(true)
            answer("unfollow_confirmation", BUTTON_POSITIVE)
            assertTrue(flip() == 0 && a.isFinishing)
            assertEquals(listOf("topic/news", "topic/technology"), savedIds())
        }
    }

    @Test
    fun unfollowIsRefusedWithTwoSectionsLeft() {
        open("topic/news")
        tap(true)
        // Only the two sections from start() are saved, so unfollowing one is refused: an error is
        // shown, no confirmation is asked and both sections stay.
        assertEquals(a.getString(R.string.unfollow_fail_error_title), texts(a.window.decorView).last())
        assertEquals(null, a.supportFragmentManager.findFragmentByTag("unfollow_confirmation"))
        assertEquals(listOf(1, 2), listOf(flip(), FlipboardManager.instance.user.sections.size))
    }

    @Test
    fun anonymousUserSignsInFirstThenTheFollowIsRetried() {
        FirstLaunchHelper.markCompleted()
        open("topic/locked")
        tap(false)
        assertEquals(listOf("Sign in required", "Sign in to follow this section.", "Cancel", "OK"), texts(dialog("login").window!!.decorView))
        answer("login", BUTTON_POSITIVE)
        signIn()
        assertEquals(1, flip())
        assertEquals(listOf("topic/news", "topic/technology", "topic/locked"), savedIds())
    }

    @Test
    fun duringTheFirstLaunchASignInRequiredFollowGoesOnOnceSignedIn() {
        open("topic/locked")
        tap(false)
        signIn()
        assertEquals(1, flip())
    }
}
