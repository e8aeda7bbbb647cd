/*
 * Checks which first-launch dialogs a home screen opening shows, and in what order: the invite,
 * then the smartlink message, then an account dialog whose button runs the device compatibility
 * check. It also checks how often the incompatibility warning may appear, going by the
 * warned_compat and warned_last timestamps in shared preferences. Each test starts with the device
 * marked low-RAM, which these tests use to make it unsupported. FirstLaunchHelper's static
 * warningShown flag is reset each time to act as a new process. The main looper is paused, so
 * after() advances its clock by hand to let the delayed checks run.
 */
package flipboard.util

import android.app.ActivityManager
import android.content.ComponentName
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED
import android.net.ConnectivityManager
import android.os.Looper
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import flipboard.activities.FlipboardActivity
import flipboard.activities.LaunchActivity
import flipboard.gui.board.HomeCarouselActivity
import flipboard.gui.dialog.FLAlertDialog
import flipboard.gui.dialog.FLAlertDialogFragment
import flipboard.service.FlipboardManager
import flipboard.stub.ContentServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FirstLaunchHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs get() = FlipboardManager.instance.sharedPrefs
    /**
     * One hour in milliseconds, the unit the warns() arguments are scaled by.
     */
    private val hour = 3600_000L
    /**
     * The time that earlier warnings are counted back from. It stays 0 until the weekly test sets
     * it to the time the first warning stored.
     */
    private var now = 0L
    private val server = ContentServer.start("src/test/resources/home.json", 0).also { System.setProperty("flipboard.content.url", it.url) }

    private fun lowRam(low: Boolean) = shadowOf(app.getSystemService(ActivityManager::class.java)).setIsLowRamDevice(low)
    /**
     * Sets the static warningShown flag back to false through reflection, as a fresh process would
     * have it. setBoolean gets null because the field belongs to the class, not an instance.
     */
    private fun newProcess() = FirstLaunchHelper::class.java.getDeclaredField("warningShown").apply { isAccessible = true }.setBoolean(null, false)

    @Before fun unsupportedDevice() { newProcess(); lowRam(true) }

    /**
     * The remote config is a single shared instance, so settings made by one test are cleared here
     * so they don't reach the next test.
     */
    @After fun resetSettings() { FirebaseRemoteConfig.getInstance().setDefaults(emptyMap()); server.stop() }

    /** A home opening, as LaunchActivity opens it. */
    private fun open(intent: Intent? = null) = Robolectric.buildActivity(HomeCarouselActivity::class.java, intent).setup()
    /**
     * Moves the paused main looper's clock forward by ms and runs every task that has come due.
     */
    private fun after(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * The nullable cast gives null when no fragment has the tag, so callers can assert absence.
     */
    private fun FlipboardActivity.dialog(tag: String) = supportFragmentManager.findFragmentByTag(tag) as FLAlertDialogFragment?

    /** A first launch with these earlier warnings (hours ago) on an unsupported device: is the warning shown? */
    private fun warns(compatAgo: Long?, lastAgo: Long?): Boolean {
        newProcess()
        // Android applies clear() before the puts of the same editor, so only these timestamps
        // remain. For example, compatAgo 144 stores now - 144 × 3,600,000 = now - 518,400,000 ms.
        prefs.edit().clear().apply {
            compatAgo?.let { putLong("warned_compat", now - it * hour) }
            lastAgo?.let { putLong("warned_last", now - it * hour) }
        }.apply()
        val a = open().get()
        // 1.5 s is enough for the delayed compatibility check to run and show its dialog.
        after(1500)
        return a.dialog("incompatible") != null
    }

    @Test
    fun inviteFirstThenSmartlinkMessageEachOnceAndTheButtonRunsTheCompatibilityCheck() {
        prefs.edit().putBoolean("show_firstlaunch_smartlink_message", true).apply()
        FirstLaunchHelper.markCompleted()
        val launch = Robolectric.buildActivity(LaunchActivity::class.java, Intent(app, LaunchActivity::class.java).putExtra("extra_show_invite_dialog", true)).setup().get()
        // Opens the home with the intent LaunchActivity started, so the invite extra arrives the
        // way a real launch passes it.
        val a = open(shadowOf(launch).nextStartedActivity).get(); after(0)
        // The extra is removed once the invite is handled, so that later openings don't repeat the
        // invite.
        assertFalse(a.intent.hasExtra("extra_show_invite_dialog"))
        // The smartlink flag is still set because only one first-launch dialog is shown per
        // opening and the invite came first.
        assertTrue(prefs.contains("show_firstlaunch_smartlink_message"))
        (a.dialog("account_required")!!.dialog as FLAlertDialog).getButton(BUTTON_POSITIVE).performClick()
        after(300)
        assertNotNull(a.dialog("incompatible"))

        assertNotNull(open().get().also { after(0) }.dialog("smartlink_message"))
        // Showing the message clears its flag, so it appears once.
        assertFalse(prefs.contains("show_firstlaunch_smartlink_message"))
    }

    @Test
    fun compatibilityWarningAtMostOnceAWeekPerKeyAndOnceADayOverall() {
        assertTrue(warns(null, null))
        // From here on, now is the time of that first warning, and later histories are set
        // relative to it.
        now = prefs.getLong("warned_compat", 0)
        assertEquals(now, prefs.getLong("warned_last", 0))
        // Six days since the compat warning is under a week, so no warning.
        assertFalse(warns(6 * 24, null))
        // The compat warning is more than a week old, but the last warning of any kind was 23 h
        // ago, under a day.
        assertFalse(warns(8 * 24, 23))
        // 25 h since the last warning passes the one-day limit, and the compat warning is over a
        // week old.
        assertTrue(warns(8 * 24, 25))
        lowRam(false)
        // A device that is not low-RAM gets no warning even with no earlier warnings.
        assertFalse(warns(null, null))
    }

    @Test
    fun aCheckThatFindsTheScreenGoneIsTriedAgainLater() {
        // The home is paused before its delayed check runs, so the check finds the screen gone and
        // shows nothing.
        open().pause(); after(1500)
        // The skipped warning was not counted as shown, so the next opening shows it.
        assertNotNull(open().get().also { after(1500) }.dialog("incompatible"))
    }

    @Test
    fun aHomeOpenedOfflineShowsTheNoNetworkDialogInsteadOfTheFirstLaunchDialogs() {
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val a = open().get(); after(1500)
        // The no-network dialog must be the only fragment present, with none of the first-launch
        // dialogs.
        assertEquals(listOf("no_network"), a.supportFragmentManager.fragments.map { it.tag })
    }

    @Test
    fun launchesSendTheShortcutBroadcastOnceAndEnableTheAlias() {
        FirebaseRemoteConfig.getInstance().setDefaults(mapOf("install_flipboard_shortcut_from_briefing" to "true",
            "enable_flipboard_icon_in_app_drawer_from_briefing" to "true"))
        repeat(2) { Robolectric.buildActivity(LaunchActivity::class.java).setup() }
        // Two launches, but the install-shortcut broadcast must be sent only once.
        assertEquals(1, shadowOf(app).broadcastIntents.count { it.action == "com.android.launcher.action.INSTALL_SHORTCUT" })
        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, app.packageManager.getComponentEnabledSetting(
            ComponentName(app, "flipboard.activities.LaunchActivityAliasForBriefing")))
    }
}
