package flipboard.model

import flipboard.service.Section

/** Answer of calls that only report whether they worked. */
class SuccessResponse(val success: Boolean = false)

/** Sections as the content server lists them; favorites holds the ids of the user's favorite sections. */
class SectionsResponse(val sections: List<Section> = emptyList(), val favorites: List<String>? = null)

/** One page of a section's items; section carries its current title and description, pageKey the next page (null at the end). */
class ItemsResponse(val section: Section? = null, val items: List<FeedItem> = emptyList(), val pageKey: String? = null)

/** The user's notifications and how many are unread. */
class NotificationsResponse(val unreadCount: Int = 0, val items: List<FeedItem> = emptyList())
