/*
 * Shows the accounts list fragment, created with false as its only argument, in a container built
 * in code.
 */
package flipboard.activities

import android.os.Bundle
import android.widget.FrameLayout
import flipboard.app.R
import flipboard.gui.personal.SocialNetworksFragment

/** The accounts list: SocialNetworksFragment on a screen of its own. */
class SocialNetworksActivity : FlipboardActivity() {
    override fun getScreenName() = "social_networks"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.fragment_container })
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the one already added.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, SocialNetworksFragment.newInstance(false)).commit()
        }
    }
}
