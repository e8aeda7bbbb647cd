/*
 * Backs a ListView with its own mutable copy of content drawer items and builds every view in
 * code. A header becomes a single bold text view; any other item becomes a horizontal row with a
 * 40dp icon beside a title and an optional description. Icons under the app's assets path are
 * decoded directly; anything else goes through the image loader with a placeholder.
 */
package flipboard.gui

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import flipboard.app.R
import flipboard.model.ContentDrawerListItem
import flipboard.model.ContentDrawerListItemBase
import flipboard.service.Account
import flipboard.util.ImageLoader

/** Headers and rows (icon, title, description) of a content drawer list; headers and account rows take no taps. */
class ServiceListAdapter(private val context: Context, items: List<ContentDrawerListItem>?, placeholderIcon: Int?) : BaseAdapter() {
    /**
     * Copied, so later changes to the caller's list leave the adapter unchanged; a null list
     * starts it empty.
     */
    private val items = ArrayList<ContentDrawerListItem>(items.orEmpty())
    private val placeholder = placeholderIcon ?: R.drawable.avatar_default
    private val pad = (12 * context.resources.displayMetrics.density).toInt()

    fun setItems(items: List<ContentDrawerListItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun add(item: ContentDrawerListItem) {
        items.add(item)
        notifyDataSetChanged()
    }

    override fun getCount() = items.size

    override fun getItem(position: Int): ContentDrawerListItem = items[position]

    override fun getItemId(position: Int) = position.toLong()

    /**
     * Each item's type is its view type, so every item type must be 0 or 1 for the ListView's
     * recycler to accept it.
     */
    override fun getViewTypeCount() = 2

    override fun getItemViewType(position: Int) = getItem(position).itemType

    override fun areAllItemsEnabled() = false

    override fun isEnabled(position: Int) = getItem(position).let { it.itemType != ContentDrawerListItem.TYPE_HEADER && it !is Account }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position)
        if (item.itemType == ContentDrawerListItem.TYPE_HEADER) {
            // Recycled views come back within the same view type, so a header receives a TextView
            // and a row receives a LinearLayout.
            val header = convertView as? TextView ?: text(13f, R.color.gray_medium).apply { setTypeface(typeface, Typeface.BOLD) }
            header.text = item.title
            return header
        }
        val row = convertView as? LinearLayout ?: LinearLayout(context).apply {
            setPadding(pad, pad / 2, pad, pad / 2)
            val size = (40 * context.resources.displayMetrics.density).toInt()
            addView(ImageView(context), LinearLayout.LayoutParams(size, size))
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(text(16f, R.color.text_black))
                addView(text(13f, R.color.gray_medium))
            })
        }
        // Child 0 of a row is the icon and child 1 the text column, matching the order they were
        // added above.
        val texts = row.getChildAt(1) as LinearLayout
        (texts.getChildAt(0) as TextView).text = item.title
        (texts.getChildAt(1) as TextView).apply {
            text = item.description
            // A null or empty description hides its line, leaving the title on its own.
            visibility = if (item.description.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        // A ContentDrawerListItemBase decides rounding through clipRound; any other item is
        // rounded only when it is an Account.
        loadIcon(item.icon, (item as? ContentDrawerListItemBase)?.clipRound ?: (item is Account), row.getChildAt(0) as ImageView)
        return row
    }

    private fun loadIcon(icon: String?, round: Boolean, view: ImageView) {
        if (icon != null && icon.startsWith(ASSETS)) {
            val bitmap = context.assets.open(icon.removePrefix(ASSETS)).use { BitmapFactory.decodeStream(it) }
            view.setImageDrawable(RoundedBitmapDrawableFactory.create(context.resources, bitmap).apply { isCircular = round })
        } else {
            val load = ImageLoader.with(context).placeholder(placeholder)
            (if (round) load.circleCrop() else load).load(icon).into(view)
        }
    }

    private fun text(size: Float, color: Int) = TextView(context).apply {
        textSize = size
        setTextColor(ContextCompat.getColor(context, color))
        setPadding(pad, pad / 2, pad, pad / 2)
    }

    private companion object {
        const val ASSETS = "file:///android_asset/"
    }
}
