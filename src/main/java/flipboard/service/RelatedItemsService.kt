package flipboard.service

import flipboard.model.FeedItem
import flipboard.toolbox.api
import io.reactivex.Observable

/** Items related to an item, asked of the content server once the item's page has loaded. */
class RelatedItemsService {
    /** Emits one FeedItem whose items are the related ones. */
    fun loadRelatedItems(item: FeedItem, pageLoaded: Observable<*>): Observable<FeedItem> =
        pageLoaded.take(1).flatMap { FlipboardManager.getInstance().networkManager.client.getRelatedItems(item.id).api() }
}
