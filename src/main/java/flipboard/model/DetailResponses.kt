package flipboard.model

/** An item's reader view: the article it was made from and its HTML. */
class ReaderPage(val document: ReaderDocument, val html: String)

/** A magazine's pages, each an HTML document. */
class Flipmag(val pages: List<String> = emptyList())

/** A comment on an item. */
class Comment(val authorDisplayName: String? = null, val text: String = "")
