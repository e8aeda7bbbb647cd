/*
 * Opens one service's section list in a container built in code, passing the service id, page key,
 * title and section list item from the intent to the fragment.
 */
package flipboard.activities

import android.os.Bundle
import android.widget.FrameLayout
import flipboard.app.R
import flipboard.gui.personal.ServiceListFragment

/** A service's section list (ServiceListFragment, which brings its own toolbar); the extras are the fragment's arguments. */
class ServiceListActivity : FlipboardActivity() {
    override fun getScreenName() = "service_list"

    override fun onCreate(savedInstanceState: Bundle?) {
        // This is cleared before setContentView, which otherwise inserts the FLToolbar above the
        // content.
        navigationEnabled = false
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.fragment_container })
        if (savedInstanceState == null) {
            val fragment = ServiceListFragment.newInstance(intent.getStringExtra("service_id"), intent.getStringExtra("pageKey"),
                intent.getStringExtra("title"), intent.getStringExtra("sectionListItem"))
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commit()
        }
    }
}
