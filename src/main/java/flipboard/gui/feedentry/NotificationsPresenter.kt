package flipboard.gui.feedentry

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import core.app.R
import flipboard.activities.FlipboardActivity
import flipboard.gui.PagePresenter
import flipboard.model.FeedItem
import flipboard.model.NotificationsResponse
import flipboard.service.FlipboardManager
import flipboard.service.UnreadNotificationsUpdated
import flipboard.service.User
import flipboard.toolbox.io
import flipboard.util.autoDispose
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * The user's notifications from the content server. While the list is on screen (the model's
 * notifications flag), loading it reads them: the unread count goes to 0.
 */
class NotificationsPresenter(activity: FlipboardActivity, private val model: ViewModel, private val inSectionNavDrawer: Boolean) : PagePresenter {
    interface ViewModel {
        fun getNotificationsEnabled(): Boolean
        fun setNotificationsEnabled(enabled: Boolean)
    }

    private val list = ListView(activity)
    private var items: List<FeedItem> = emptyList()
    private var query: String? = null
    private var entries: List<FeedEntry> = emptyList()
    private var pending: Disposable? = null

    private val adapter = object : BaseAdapter() {
        override fun getCount() = entries.size
        override fun getItem(position: Int) = entries[position]
        override fun getItemId(position: Int) = position.toLong()
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val entry = entries[position]
            val row = convertView as? TextView ?: TextView(parent.context).apply { setPadding(32, 24, 32, 24) }
            when (entry.kind) {
                FeedEntry.KIND_HEADER -> row.setText(R.string.content_guide_notifications_section_display_name)
                FeedEntry.KIND_ITEM_ENTITY -> row.text = entry.item.getTitle()
                FeedEntry.KIND_FOOTER -> row.setText(R.string.no_items)
                else -> row.text = ""
            }
            row.textSize = if (entry.kind == FeedEntry.KIND_HEADER) 20f else 16f
            return row
        }
    }

    init {
        list.adapter = adapter
        list.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                if (v.isShown) activate("attached")
            }

            override fun onViewDetachedFromWindow(v: View) = deactivate()
        })
        // New notifications arriving while the list is on screen (and no load runs) are loaded, and so read, at once.
        User.eventBus.events().filter { it is UnreadNotificationsUpdated && it.unreadCount > 0 }.autoDispose(list).subscribe {
            list.post { if (model.getNotificationsEnabled() && pending?.isDisposed != false) refresh() }
        }
        show()
    }

    override fun getView(): View = list

    override fun activate(navFrom: String) {
        model.setNotificationsEnabled(true)
        refresh()
    }

    override fun deactivate() {
        model.setNotificationsEnabled(false)
        pending?.dispose()
    }

    /** Shows only the notifications whose text holds the query; null shows them all. */
    fun setQuery(query: String?) {
        this.query = query
        show()
    }

    /** Loads the notifications again; on screen, that reads them. */
    fun refresh() {
        pending?.dispose()
        pending = load().doOnNext {
            items = it.items.orEmpty()
            show()
        }.flatMap {
            if (model.getNotificationsEnabled() && it.unreadCount > 0) markRead() else Observable.just(it)
        }.onErrorResumeNext(Observable.empty()).subscribe()
    }

    /** A re-tap on the tab goes back to the newest notification. */
    fun onDeselected() = list.setSelection(0)

    private fun show() {
        val q = query
        val shown = if (q.isNullOrEmpty()) items else items.filter { it.getTitle()?.contains(q, ignoreCase = true) == true }
        entries = buildList {
            if (inSectionNavDrawer) add(FeedEntry.createHeader())
            shown.forEachIndexed { i, item ->
                if (i > 0) add(FeedEntry.createDivider())
                add(FeedEntry.ofItem(item))
            }
            if (shown.isEmpty()) add(FeedEntry.createFooter())
        }
        adapter.notifyDataSetChanged()
    }

    companion object {
        /** Fetches the notifications and keeps the user's unread count in step with them. */
        /** The user's unread count follows the answer (and posts UnreadNotificationsUpdated). */
        fun load(): Observable<NotificationsResponse> = FlipboardManager.instance.networkManager.client.getNotifications().io()
            .doOnNext { FlipboardManager.instance.user.unreadCount = it.unreadCount }

        private fun markRead(): Observable<NotificationsResponse> = FlipboardManager.instance.networkManager.client.markNotificationsRead().io()
            .doOnNext { FlipboardManager.instance.user.unreadCount = it.unreadCount }
    }
}
