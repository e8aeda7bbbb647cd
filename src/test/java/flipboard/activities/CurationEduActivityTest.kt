/*
 * Drives the onboarding that picks topics and then asks for sign-in, checking its pager and
 * progress bar, the back key, and what the sign-in result leaves in the user's sections. The
 * activity lives in one controller, and edu reads through it each time, so code after a
 * configuration change reaches the current instance. signIn rotates the device while the login
 * screen is up and only then hands the login's result back, so the answer is checked across that
 * change.
 */
package flipboard.activities

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import core.onboarding.store.TopicStore
import core.res.R
import flipboard.gui.FLProgressBar
import flipboard.gui.board.HomeCarouselActivity
import flipboard.service.FlipboardManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CurationEduActivityTest {
    private val controller = Robolectric.buildActivity(CurationEduActivity::class.java).setup()
    private val edu get() = controller.get()
    private val pager = edu.findViewById<ViewPager>(R.id.curation_edu_pager)
    /**
     * Progress as a whole number: 33, 66 and 100 for pages 0, 1 and 2 in the test below.
     */
    private val progress get() = edu.findViewById<FLProgressBar>(R.id.curation_edu_progress).progress.toInt()

    /**
     * Taps Next and runs the main looper, so the page change and the progress update have
     * happened.
     */
    private fun next() { edu.findViewById<View>(R.id.curation_edu_next).performClick(); shadowOf(Looper.getMainLooper()).idle() }
    private fun boxes(v: View): List<CheckBox> = if (v is CheckBox) listOf(v)
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { boxes(g.getChildAt(it)) } }.orEmpty()

    /** Next on the last page opens the sign-in; the device turns; [name] signs in, null skips; the answer goes back to the onboarding. */
    private fun signIn(name: String?) {
        // Two taps reach the last page; the third starts the login for a result.
        repeat(3) { next() }
        val login = shadowOf(edu).nextStartedActivityForResult.intent
        val screen = Robolectric.buildActivity(AccountLoginActivity::class.java, login).setup().get()
        RuntimeEnvironment.setQualifiers("+land")
        controller.configurationChange()
        if (name == null) screen.findViewById<View>(R.id.login_skip).performClick()
        else { screen.findViewById<EditText>(R.id.login_name).setText(name); screen.findViewById<View>(R.id.login_sign_in).performClick() }
        // Hands the login's result code and data back to the onboarding.
        shadowOf(edu).receiveResult(login, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    private fun opensHome() {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java, shadowOf(edu).nextStartedActivity).setup().get()
        assertEquals(HomeCarouselActivity::class.java.name, shadowOf(launch).nextStartedActivity.component!!.className)
    }

    private fun sectionIds() = FlipboardManager.instance.user.sections.map { it.sectionId }

    @Test
    fun pagesMoveTheBarAndBackStepsBackBeforeLeaving() {
        assertEquals(CurationStep.values().size, pager.adapter!!.count)
        assertEquals(0 to 33, pager.currentItem to progress)
        next(); next()
        assertEquals(2 to 100, pager.currentItem to progress)
        // Setting the page directly also moves the bar, so progress follows the pager and not only
        // the Next button.
        pager.currentItem = 1
        assertEquals(66, progress)
        // Back first steps to the previous page (1 to 0) without finishing; only back on page 0
        // finishes.
        edu.onBackPressed()
        assertEquals(0 to 33, pager.currentItem to progress)
        assertFalse(edu.isFinishing)
        edu.onBackPressed()
        assertTrue(edu.isFinishing)
    }

    @Test
    fun signInEndsOnTheHomeWithTheTopicsPickedAsSectionsAfterARestart() {
        next()
        // Toggles every topic checkbox on page 1 except Technology.
        boxes(pager).filter { it.text != "Technology" }.forEach { it.performClick() }
        signIn("Ann")
        opensHome()
        assertEquals("Ann", FlipboardManager.instance.user.getAccount("flipboard")!!.name)
        assertEquals(listOf("topic/news", "topic/science", "gazette/top", "board/weekend"), sectionIds())
        assertNull(TopicStore.selectedTopics)

        // A new manager reloads the user, so matching sections show the choice was saved; a cold
        // launch then goes straight home.
        FlipboardManager(RuntimeEnvironment.getApplication())
        assertEquals(listOf("topic/news", "topic/science", "gazette/top", "board/weekend"), sectionIds())
        val cold = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        assertEquals(HomeCarouselActivity::class.java.name, shadowOf(cold).nextStartedActivity.component!!.className)
    }

    @Test
    fun skippedSignInClearsTheTopicsAndLeavesNoSections() {
        next()
        boxes(pager).forEach { it.performClick() }
        signIn(null)
        opensHome()
        assertEquals(emptyList<String>(), sectionIds())
        assertNull(TopicStore.selectedTopics)
        assertFalse(FlipboardManager.instance.user.isLoggedIn)
    }
}
