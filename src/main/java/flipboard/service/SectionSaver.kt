package flipboard.service

import io.reactivex.Observable

/** Reloads sections from the content server and keeps the user's state saved. */
object SectionSaver {
    /** Loads the section's first page again (or its next one); false when no load started. */
    fun refreshSection(section: Section, loadMore: Boolean): Boolean = SectionFetcher.fetch(section, loadMore)

    fun updateSection(section: Section, loadMore: Boolean) {
        SectionFetcher.fetch(section, loadMore)
    }

    /** Saves the user's state, after reloading the given sections (the section itself by default) when refresh is set. */
    fun save(section: Section, refresh: Boolean, sections: List<Section> = listOf(section)) {
        if (!refresh) {
            FlipboardManager.getInstance().saveUserState()
            return
        }
        Observable.fromIterable(sections).concatMapDelayError { SectionFetcher.load(it, false) }
            .doFinally { FlipboardManager.getInstance().saveUserState() }
            .subscribe({}, {})
    }
}
