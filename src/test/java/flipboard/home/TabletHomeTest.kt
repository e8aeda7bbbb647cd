/*
 * Drives the tablet home screen, TabletTocActivity, at a 1024 by 768 landscape configuration
 * against a ContentServer loaded from home.json. Each test opens the activity through open(),
 * which records its controller. stop() then pauses, stops and destroys each recorded controller
 * before stopping the server and resetting the remote config defaults. Views are checked through
 * the shown texts of the TOC pager and of dialogs found by fragment tag. Taps on TOC tiles are
 * followed by settle, so network results and fragment transactions are applied before the checks.
 */
package flipboard.home

import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import core.app.R
import flipboard.gui.dialog.FLDialogFragment
import flipboard.service.Account
import flipboard.service.FlipboardManager
import flipboard.service.Section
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw768dp-w1024dp-h768dp-land-mdpi")
class TabletHomeTest {
    private lateinit var server: ContentServer
    private val user get() = FlipboardManager.instance.user
    private val opened = mutableListOf<ActivityController<*>>()

    @Before fun start() {
        server = ContentServer.start("src/test/resources/home.json", 0)
        System.setProperty("flipboard.content.url", server.url)
    }

    @After fun stop() {
        opened.forEach { it.pause().stop().destroy() }
        server.stop()
        // Clears defaults a test may set, such as the no_cover cover type, so later tests see the
        // default cover.
        FirebaseRemoteConfig.getInstance().setDefaults(emptyMap())
    }

    /**
     * Drains the main looper and then sleeps, twenty times over, letting background loads post
     * their results.
     */
    private fun settle() = repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(30) }

    /**
     * An optional target is passed in the OPEN_PROFILE extra.
     */
    private fun open(target: String? = null) = Robolectric.buildActivity(TabletTocActivity::class.java,
        TabletTocActivity.createIntent(RuntimeEnvironment.getApplication()).apply { if (target != null) putExtra(TabletTocActivity.OPEN_PROFILE, target) })
        .setup().also { opened += it; settle() }

    /**
     * Depth-first collection of the text of every shown TextView under v, in view order.
     */
    private fun texts(v: View?, out: MutableList<String> = mutableListOf()): List<String> = out.also {
        if (v is TextView && v.isShown) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
    }

    /**
     * Null when no dialog fragment has the tag, so a closed dialog can be asserted as null.
     */
    private fun dialog(a: TabletTocActivity, tag: String) = (a.supportFragmentManager.findFragmentByTag(tag) as? FLDialogFragment)?.dialog?.window?.decorView

    private fun tap(a: TabletTocActivity, id: Int) = a.findViewById<View>(id)!!.performClick().also { settle() }

    private fun signIn() = FlipboardManager.instance.accountManager.addAccount(Account("flipboard", "u1", "Kim Park", null, null))

    @Test fun coverThenTocWithUserLineAndTenSectionsKeptAcrossRecreation() {
        signIn()
        (1..11).forEach { user.addSection(Section("topic/t$it", "Topic $it", "flipboard", null, null, false)) }
        val c = open()
        // The first page shown is the cover, before the tiles page.
        assertTrue("Morning briefing" in texts(c.get().tocPresenter.view))
        c.get().tocPresenter.openTilesPage()
        c.recreate().also { settle() }
        val a = c.get()
        // After recreation the tiles page, index 1, is still current.
        assertEquals(1, a.tocPresenter.view.currentViewIndex)
        assertTrue("Kim Park" in texts(a.tocPresenter.view))
        assertEquals(View.GONE, a.findViewById<View>(R.id.toc_page_user_info)!!.visibility) // Weekend Reads is not the user's
        val list = (a.findViewById<ViewGroup>(R.id.toc_page_sections_container)!!.getChildAt(0) as ViewGroup).getChildAt(0) as ListView
        // Eleven sections were added, but the list holds ten, and the row at position 9 opens
        // topic/t10.
        assertEquals(10, list.adapter.count)
        list.performItemClick(list, 9, 0)
        assertEquals("topic/t10", shadowOf(a).nextStartedActivity.getStringExtra("sid"))
    }

    @Test fun noCoverShowsTocFirstWithAnonymousLine() {
        FirebaseRemoteConfig.getInstance().setDefaults(mapOf("tablet_toc_cover_type" to "no_cover"))
        val a = open().get()
        // With no_cover the pager has a single page and no fragment is added.
        assertEquals(1, a.tocPresenter.view.numberOfPages)
        assertTrue(a.supportFragmentManager.fragments.isEmpty())
        assertTrue(texts(a.tocPresenter.view).containsAll(listOf("Your account", "Sign in to save your sections")))
        user.addSection(Section("topic/news", "News", "flipboard", null, null, false))
        // The refresh tile picks up a section added after the screen opened.
        tap(a, R.id.toc_page_refresh)
        assertTrue("News" in texts(a.tocPresenter.view))
    }

    @Test fun openProfileExtraOpensProfileAndUnknownOpensNothing() {
        signIn()
        user.addSection(Section("topic/news", "News", "flipboard", null, null, false))
        val a = open(TabletTocActivity.OpenTarget.OPEN_PROFILE.name).get()
        // The profile extra opens the profile dialog with the user's name, a close button, the
        // followed section and two further entries.
        assertEquals(listOf("Kim Park", "Close", "News", "Your accounts", "About"), texts(dialog(a, "profile")))
        val close = ArrayList<View>().also { dialog(a, "profile")!!.findViewsWithText(it, a.getString(R.string.home_close), View.FIND_VIEWS_WITH_TEXT) }
        close[0].performClick(); settle()
        // Closing removes the profile fragment.
        assertNull(dialog(a, "profile"))
        a.tocPresenter.openTilesPage()
        tap(a, R.id.toc_page_account)
        assertTrue("Kim Park" in texts(dialog(a, "profile")))
        shadowOf(a.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // An unknown target opens no dialog; with no network, the only fragment added is
        // no_network.
        assertEquals(listOf("no_network"), open("OPEN_NOWHERE").get().supportFragmentManager.fragments.map { it.tag })
    }

    @Test fun searchFindsServerSectionAndOpensIt() {
        val a = open().get().apply { tocPresenter.openTilesPage() }
        tap(a, R.id.toc_page_search)
        val search = a.supportFragmentManager.findFragmentByTag("search") as SearchDialogFragment
        // The partial query scien finds the server's Science section.
        search.view!!.findViewById<EditText>(R.id.search_query)!!.setText("scien"); settle()
        val results = search.view!!.findViewById<ListView>(R.id.search_results)!!
        assertEquals(listOf("Science"), texts(results))
        results.performItemClick(results, 0, 0)
        assertEquals("topic/science", shadowOf(a).nextStartedActivity.getStringExtra("sid"))
        search.dismiss(); settle()
        // Dismissing removes the search fragment.
        assertNull(a.supportFragmentManager.findFragmentByTag("search"))
    }

    @Test fun newNotificationShowsBadgeAndReadingHidesIt() {
        val c = open()
        val a = c.get().apply { tocPresenter.openTilesPage() }
        val badge = a.findViewById<View>(R.id.toc_page_notifications_badge)!!
        assertEquals(View.VISIBLE, badge.visibility)
        tap(a, R.id.toc_page_notifications_container)
        assertTrue("Ann followed Weekend Reads" in texts(dialog(a, "notifications")))
        // Opening the notifications dialog marks everything read and hides the badge.
        assertEquals(0, user.unreadCount)
        assertEquals(View.GONE, badge.visibility)
        // Restored after the process was ended, the dialog shows the notifications again.
        val state = Bundle().also { c.saveInstanceState(it) }
        // A fresh controller is set up from the saved state, using the same intent.
        val restored = Robolectric.buildActivity(TabletTocActivity::class.java, c.intent).setup(state).also { opened += it; settle() }.get()
        assertTrue("Ann followed Weekend Reads" in texts(dialog(restored, "notifications")))
    }
}
