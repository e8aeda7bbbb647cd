package flipboard.io

import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SectionFetcher
import flipboard.toolbox.api
import io.reactivex.Observable

/** The content server's sections and the user's favorites among them. */
object SectionFeedLoader {
    /** Ids of the favorite sections, as the server last told. */
    private var favorites: Set<String> = emptySet()
    @Volatile var loaded: List<Section> = emptyList()
        private set

    /** All sections the server knows (without items); also notes the favorites. */
    fun loadSections(): Observable<List<Section>> =
        FlipboardManager.getInstance().networkManager.client.getSections().api()
            .map { response ->
                response.favorites?.let { favorites = it.toSet() }
                response.sections.also { loaded = it }
            }

    /** Loads the first page of each section's items, one section after another. */
    fun load(sections: List<Section>, navFrom: String): Observable<*> =
        Observable.fromIterable(sections).concatMapDelayError { SectionFetcher.load(it, false) }

    /** The section with this id among those the server last listed, so screens opened from it find it. */
    fun findLoaded(id: String?): Section? = loaded.firstOrNull { it.matchesId(id) }

    fun isFavorite(section: Section): Boolean = section.sectionId in favorites

    /** Removes the section from the favorites; emits the favorites left. */
    fun removeFavorite(section: Section, navFrom: String): Observable<List<Section>> =
        FlipboardManager.getInstance().networkManager.client.removeFavorite(section.sectionId, navFrom)
            .map { response ->
                favorites = response.sections.map { it.sectionId }.toSet()
                response.sections
            }
}
