/*
 * Debug screen listing the section page templates through Adapter, which also handles item clicks.
 * On tablets the settings layout's list view is removed and a two-column GridView is appended in
 * its place; on phones the existing list is reused. root is a separate inflation of the settings
 * layout, and the final setContentView replaces the one set first.
 */
package flipboard.activities

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ListView
import core.res.R
import flipboard.service.FlipboardManager

class DebugLayoutActivity : FlipboardActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.settings_screen)

        val root = View.inflate(this, R.layout.settings_screen, null) as ViewGroup
        val templatesAdapter = Adapter(this)

        if (FlipboardManager.instance.isTablet) {
            root.removeView(root.findViewById(R.id.settings_listview))
            val gridView = GridView(this).apply {
                adapter = templatesAdapter
                numColumns = 2
                onItemClickListener = templatesAdapter
            }
            root.addView(gridView)
        } else {
            root.findViewById<ListView>(R.id.settings_listview).apply {
                adapter = templatesAdapter
                onItemClickListener = templatesAdapter
            }
        }

        flToolbar.title = "Layout templates"
        setContentView(root)
    }

    override fun getScreenName(): String {
        return "debug_layout"
    }
}
