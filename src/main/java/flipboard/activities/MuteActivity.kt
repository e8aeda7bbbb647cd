/*
 * Builds a list of the user's hidden items, each row showing the item's title or its id when the
 * title is null, and sets RESULT_OK once any item is unhidden.
 */
package flipboard.activities

import android.app.Activity
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import core.res.R
import flipboard.service.FlipboardManager

/** Lists what the user muted (hidden items); a tap unmutes one. */
class MuteActivity : FlipboardActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mute_screen)
        val user = FlipboardManager.instance.user
        val hidden = user.getHiddenItems()
        // Both lists follow the map's iteration order, so position i in each refers to the same
        // item, and each tap removes from both to keep them aligned.
        val ids = hidden.keys.toMutableList()
        val titles = hidden.map { it.value ?: it.key }.toMutableList()
        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, titles)
        val empty = findViewById<TextView>(R.id.mute_empty)
        findViewById<ListView>(R.id.mute_list).apply {
            this.adapter = adapter
            emptyView = empty
            setOnItemClickListener { _, _, position, _ ->
                user.unhideItem(ids.removeAt(position))
                titles.removeAt(position)
                adapter.notifyDataSetChanged()
                setResult(Activity.RESULT_OK)
            }
        }
    }

    override fun getScreenName(): String = "mute"
}
