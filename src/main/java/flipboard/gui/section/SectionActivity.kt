package flipboard.gui.section

import android.os.Bundle
import flipboard.activities.FlipboardActivity

/** Hosts a [SectionViewFragment] for the section id and nav_from of its intent. */
class SectionActivity : FlipboardActivity() {
    override fun getScreenName() = "section"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val fragment = SectionViewFragment.newInstance(intent.getStringExtra("sid")!!,
                    intent.getStringExtra("nav_from") ?: "unknown", null, null, true, false)
            supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
        }
    }
}
