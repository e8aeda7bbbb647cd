/*
 * Checks FLListPreference inside a plain PreferenceFragment: the styling of its row, the checked
 * row in its choice dialog, and that a chosen value is stored only when the change listener
 * returns true.
 */
package flipboard.gui.settings

import android.preference.PreferenceFragment
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import flipboard.gui.dialog.*
import flipboard.service.FlipboardManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

class Prefs : PreferenceFragment()

@RunWith(RobolectricTestRunner::class)
class FLListPreferenceTest {
    @Test
    fun dialogChecksTheValueAndStoresOnlyAnAcceptedChoice() {
        val act = host().get()
        val prefs = Prefs()
        // commitNow builds the fragment's view at once, so the preference list can be read after
        // the looper drains.
        act.fragmentManager.beginTransaction().add(android.R.id.content, prefs).commitNow()
        val pref = FLListPreference(act)
        pref.key = "size"; pref.title = "Text size"; pref.entries = arrayOf("Small", "Large"); pref.entryValues = arrayOf("s", "l")
        prefs.preferenceScreen = prefs.preferenceManager.createPreferenceScreen(act).apply { addPreference(pref) }
        pref.value = "s"
        var accept = false
        // The listener returns accept, which decides whether a chosen value is kept.
        pref.setOnPreferenceChangeListener { _, _ -> accept }
        idle()
        val list = prefs.view!!.findViewById<ListView>(android.R.id.list)
        val title = list.getChildAt(0).findViewById<TextView>(android.R.id.title)
        assertTrue(title.typeface === FlipboardManager.instance.defaultTypeface && title.maxLines == 2)
        // Taps the preference, reads both rows' checked states in the newest dialog, then picks
        // the second entry, Large.
        fun choose(): List<Boolean> {
            list.performItemClick(list.getChildAt(0), 0, 0); idle()
            val rows = ShadowDialog.getLatestDialog().window!!.decorView.first(RecyclerView::class.java)!!
            return (0..1).map { (rows.getChildAt(it) as Checkable).isChecked }.also { rows.getChildAt(1).performClick(); idle() }
        }
        // The current value s checks the first row.
        assertEquals(listOf(true, false), choose())
        // The listener refused the change, so the value stays s.
        assertEquals("s", pref.value)
        accept = true
        choose()
        // Once the change is accepted, l is stored under the key size.
        assertEquals("l", prefs.preferenceManager.sharedPreferences.getString("size", null))
    }
}
