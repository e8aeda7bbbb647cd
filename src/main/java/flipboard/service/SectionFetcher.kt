package flipboard.service

import flipboard.model.ItemsResponse
import flipboard.toolbox.api
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/** Loads a section's items from the content server into the section, a page at a time. */
object SectionFetcher {
    /** Loads the next page (loadMore) or the first one again; false when no load started (one is running, or no page is left). */
    @JvmStatic
    @JvmOverloads
    fun fetch(section: Section, loadMore: Boolean = true): Boolean {
        if (section.isLoading || loadMore && section.isEndOfFeed) {
            return false
        }
        load(section, loadMore).subscribe({}, {})
        return true
    }

    /** The load of one page (the first one while no further page is known): the section reports its start, items, end or failure on its bus and to its observers. */
    fun load(section: Section, loadMore: Boolean): Observable<ItemsResponse> = Observable.defer {
        if (section.isLoading) {
            return@defer Observable.empty<ItemsResponse>()
        }
        val pageKey = if (loadMore) section.nextPageKey else null
        section.startLoad(pageKey != null)
        Observable.defer { FlipboardManager.getInstance().networkManager.client.getSectionItems(section.sectionId, pageKey) }.api()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { response ->
                response.section?.title?.let { section.title = it }
                response.section?.description?.let { section.description = it }
                section.addItems(response.items)
                section.nextPageKey = response.pageKey
                section.finishLoad(response.pageKey == null)
            }
            .doOnError { section.failLoad(it.message ?: it.toString()) }
    }
}
