/*
 * Walks the accounts flow from the profile: the accounts list, signing in to a service, browsing
 * its lists and signing out. A ContentServer fixture answers the app's requests. A
 * ServiceFileLoader whose listener blocks on a latch keeps services.json loading until the test
 * releases it. The accounts ListView stays open throughout, so each titles(accounts) check shows
 * how sign-in and sign-out reorder it. Each ServiceListActivity screen is built from the intent
 * that the previous screen started.
 */
package flipboard.gui.personal

import flipboard.texts
import android.content.Context
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.fragment.app.DialogFragment
import flipboard.activities.FlipboardActivity
import flipboard.activities.ServiceListActivity
import flipboard.activities.ServiceLoginActivity
import flipboard.activities.SocialNetworksActivity
import flipboard.activities.openFromProfile
import flipboard.app.R
import flipboard.gui.actionbar.FLToolbar
import flipboard.model.ContentDrawerListItem
import flipboard.service.Account
import flipboard.service.FlipboardManager
import flipboard.service.ServiceFileLoader
import flipboard.stub.ContentServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class AccountsTest {
    private fun settle() = repeat(20) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
    private fun titles(list: ListView) = (0 until list.adapter.count).map { (list.adapter.getItem(it) as ContentDrawerListItem).title }
    /**
     * Finds the row with the title, clicks it through a fresh view from the adapter, then settles.
     */
    private fun tap(list: ListView, title: String) = titles(list).indexOf(title).let { list.performItemClick(list.adapter.getView(it, null, list), it, 0) }.also { settle() }
    private fun dialog(a: FlipboardActivity, tag: String) = (a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog
    private fun lists(intent: Intent) = Robolectric.buildActivity(ServiceListActivity::class.java, intent).setup().get().also { settle() }
    private fun rows(a: FlipboardActivity) = a.findViewById<ListView>(R.id.menu_list_common)

    @Test
    fun signInOpensTheServiceListsAndSignOutRemovesIt() {
        val server = ContentServer.start("src/test/resources/board-editor.json", 0)
        System.setProperty("flipboard.content.url", server.url)
        val loading = CountDownLatch(1)
        ServiceFileLoader(RuntimeEnvironment.getApplication(), "services.json", object : ServiceFileLoader.FileLoadListener {
            // Blocking inside onLoaded holds the load unfinished until the latch is counted down.
            override fun onLoaded(path: String, buffer: ByteArray, fromCache: Boolean) = loading.await()
            override fun onLoadFailed(path: String) {}
        }).start()
        val s = openFromProfile(R.string.your_accounts, SocialNetworksActivity::class.java).also { settle() }
        // An account added while services.json is still loading is listed once it has loaded.
        FlipboardManager.instance.accountManager.addAccount(Account("googlereader", "g1", "Me", null, "Reader"))
        settle()
        loading.countDown()
        settle()
        val accounts = s.supportFragmentManager.fragments[0].view as ListView
        val others = listOf("Add an account", "Tumblr", "LinkedIn", "YouTube", "Flickr")
        // Google Reader, added while loading, sits under Your accounts; Twitter follows Add an
        // account, and others.drop(1) lists the remaining services without repeating that heading.
        assertEquals(listOf("Your accounts", "Google Reader", "Add an account", "Twitter") + others.drop(1), titles(accounts))
        val cm = s.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetworkInfo
        // With no active network, picking a service only shows a toast and starts no activity.
        shadowOf(cm).setActiveNetworkInfo(null)
        tap(accounts, "Tumblr")
        assertEquals(s.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast())
        shadowOf(cm).setActiveNetworkInfo(network)
        assertEquals(null, shadowOf(s).nextStartedActivity)
        tap(accounts, "Twitter")
        // Confirming the alert starts the login screen, which is then built from that intent.
        dialog(s, "alert_dialog").getButton(BUTTON_POSITIVE).performClick(); settle()
        val login = Robolectric.buildActivity(ServiceLoginActivity::class.java, shadowOf(s).nextStartedActivity).setup().get()
        login.findViewById<EditText>(R.id.login_name).setText("tw_me")
        login.findViewById<View>(R.id.login_sign_in).performClick(); settle()
        // After sign-in Twitter heads the signed-in group, and every other service follows below
        // Add an account.
        assertEquals(listOf("Your accounts", "Twitter", "Google Reader") + others, titles(accounts))
        tap(accounts, "Twitter")
        val open = shadowOf(s).nextStartedActivity
        // Tapping a signed-in account opens its lists screen, keyed by the service.
        assertEquals("getMyLists?service=twitter", open.getStringExtra("pageKey"))
        val home = lists(open)
        assertEquals(listOf("Home timeline", "Lists"), titles(rows(home)))
        tap(rows(home), "Lists")
        val folder = lists(shadowOf(home).nextStartedActivity)
        tap(rows(folder), "Friends")
        assertEquals("twitter/list/friends", shadowOf(folder).nextStartedActivity.getStringExtra("sid"))
        val menu = home.findViewById<FLToolbar>(R.id.toolbar).menu as MenuBuilder
        // The first toolbar item opens the service's web site.
        menu.performItemAction(menu.getItem(0), 0)
        assertEquals("https://twitter.com", shadowOf(home).nextStartedActivity.dataString)
        menu.performIdentifierAction(R.id.menu_sign_out, 0); settle()
        assertEquals(listOf("Sign out of Twitter", "Sign out of Twitter?", "Cancel", "Sign out"), texts(dialog(home, "sign_out").window!!.decorView))
        dialog(home, "sign_out").getButton(BUTTON_POSITIVE).performClick(); settle()
        // Confirming sign-out finishes the lists screen and removes the Twitter account, returning
        // the accounts list to its earlier order.
        assertTrue(home.isFinishing && FlipboardManager.instance.user.getAccount("twitter") == null)
        assertEquals(listOf("Your accounts", "Google Reader", "Add an account", "Twitter") + others.drop(1), titles(accounts))
        server.stop()
        // With the server stopped, the reopened lists screen shows only its title and the no-items
        // text.
        assertEquals(listOf("Twitter", RuntimeEnvironment.getApplication().getString(R.string.no_items)), texts(lists(open).window.decorView))
    }
}
