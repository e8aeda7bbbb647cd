/*
 * Shows the user's cover-stories section: its title and the headline and image of its first item.
 * bind subscribes to the section's finished loads so each load redraws the page, and it fetches
 * items when there are none. onActiveChanged calls bind again every time the page becomes active.
 */
package flipboard.gui.toc

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import core.app.R
import core.rx.observeOnMain
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SectionFetcher
import flipboard.toolkit.ui.Activatable
import flipboard.util.ImageLoader
import flipboard.util.autoDispose
import io.reactivex.disposables.Disposable

/** The home's cover: the user's cover stories and their top story. Binds again when it becomes active. */
class CoverPage(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), Activatable {
    private var updates: Disposable? = null

    /** Shows the cover stories, loading them first when they have no items yet. */
    fun bind() {
        val coverStories = FlipboardManager.instance.user.coverStories
        // Drops the previous subscription before making a new one, so repeated activations keep a
        // single listener.
        updates?.dispose()
        updates = coverStories.itemEventBus.events().filter { it is Section.ItemEvent.LoadFinished }.observeOnMain().autoDispose(this).subscribe { show(coverStories) }
        // Draws at once from what the section already holds, before any load finishes.
        show(coverStories)
        if (!coverStories.hasItems()) SectionFetcher.fetch(coverStories)
    }

    private fun show(coverStories: Section) {
        val top = coverStories.items.firstOrNull()
        findViewById<TextView>(R.id.cover_page_title).text = coverStories.getTitle()
        findViewById<TextView>(R.id.cover_page_headline).text = top?.getTitle()
        val image = findViewById<ImageView>(R.id.cover_page_image)
        val url = top?.image?.bestUrl
        // Clearing the image when there is no URL keeps an earlier story's picture from staying on
        // screen.
        if (url == null) image.setImageDrawable(null) else ImageLoader.with(context).load(url).into(image)
    }

    override fun onActiveChanged(active: Boolean): Boolean {
        if (active) bind()
        return active
    }
}
