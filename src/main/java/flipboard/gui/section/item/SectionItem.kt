package flipboard.gui.section.item

import android.view.View
import flipboard.model.FeedItem
import flipboard.service.Section

/** A view that shows an item of a section. */
interface SectionItem {
    fun setOnItemClickListener(position: Int, clickListener: View.OnClickListener)
    fun bindItem(section: Section, item: FeedItem)
    fun hasSelection(): Boolean
    fun isItemSelected(position: Int): Boolean
    fun getItem(): FeedItem?
    fun getView(): View
}
