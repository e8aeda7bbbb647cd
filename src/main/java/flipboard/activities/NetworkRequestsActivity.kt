/*
 * A screen built in code that holds the network request log.
 */
package flipboard.activities

import android.os.Bundle
import android.widget.FrameLayout
import flipboard.gui.debug.NetworkRequestListFragment
import shared.res.IdRes

/** Hosts the network request log: NetworkRequestListFragment in a fragment_container. */
class NetworkRequestsActivity : FlipboardActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = IdRes.fragment_container })
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores it itself and a second add would stack a copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(IdRes.fragment_container, NetworkRequestListFragment()).commit()
        }
    }

    override fun getScreenName(): String = "network_requests"
}
