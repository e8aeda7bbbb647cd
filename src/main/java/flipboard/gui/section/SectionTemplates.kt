/*
 * Holds a fixed list of page templates, each with a name, a description, a minimum page width and
 * height in dp, and the areas its items fill as fractions of the page. forPageSize keeps the
 * templates whose two minimums both fit the given page.
 */
package flipboard.gui.section

import flipboard.model.SectionPageTemplate
import flipboard.model.SectionPageTemplate.Area

/** The page templates a section can be laid out with. */
object SectionTemplates {
    /**
     * The grid-six areas are computed: item i sits in column i % 2 and row i / 2, so i = 3 gives x
     * .5 and y 1/3, and i = 5 gives x .5 and y 2/3. "single" has minimums of 0, so it fits every
     * page size.
     */
    val allTemplates: List<SectionPageTemplate> = listOf(
        SectionPageTemplate("single", "One item over the whole page", 0, 0, listOf(Area(0f, 0f, 1f, 1f))),
        SectionPageTemplate("two-stacked", "Two items, one above the other", 280, 400,
            listOf(Area(0f, 0f, 1f, .5f), Area(0f, .5f, 1f, .5f))),
        SectionPageTemplate("hero-two", "A large item above two small ones", 320, 480,
            listOf(Area(0f, 0f, 1f, .6f), Area(0f, .6f, .5f, .4f), Area(.5f, .6f, .5f, .4f))),
        SectionPageTemplate("grid-four", "Four items in a two by two grid", 360, 560,
            listOf(Area(0f, 0f, .5f, .5f), Area(.5f, 0f, .5f, .5f), Area(0f, .5f, .5f, .5f), Area(.5f, .5f, .5f, .5f))),
        SectionPageTemplate("columns-three", "Three items side by side", 600, 400,
            listOf(Area(0f, 0f, 1f / 3, 1f), Area(1f / 3, 0f, 1f / 3, 1f), Area(2f / 3, 0f, 1f / 3, 1f))),
        SectionPageTemplate("grid-six", "Six items in a two by three grid", 720, 720,
            (0 until 6).map { Area(it % 2 * .5f, it / 2 / 3f, .5f, 1f / 3) })
    )

    /** The templates whose smallest page fits a page of [widthDp] by [heightDp]. */
    fun forPageSize(widthDp: Int, heightDp: Int): Collection<SectionPageTemplate> =
        allTemplates.filter { it.minWidthDp <= widthDp && it.minHeightDp <= heightDp }
}
