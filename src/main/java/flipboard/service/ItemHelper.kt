package flipboard.service

import flipboard.model.FeedItem

object ItemHelper {
    /** A group of a single item stands for that item; anything else is itself. */
    @JvmStatic
    fun normalize(item: FeedItem?): FeedItem? {
        val children = item?.items
        return if (item != null && item.type == "group" && children?.size == 1) children[0] else item
    }

    /** The ad targeting keys of an item. */
    @JvmStatic
    fun getAdTargeting(item: FeedItem?): Map<String, String> {
        val targeting = LinkedHashMap<String, String>()
        item?.contentService?.let { targeting["service"] = it }
        item?.type?.let { targeting["item_type"] = it }
        item?.id?.let { targeting["item_id"] = it }
        return targeting
    }
}
