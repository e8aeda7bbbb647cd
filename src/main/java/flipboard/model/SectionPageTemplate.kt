package flipboard.model

/** A layout for one page of a section: where its items go, as fractions of a portrait page, and the smallest page (dp) it fits. */
data class SectionPageTemplate(
    val name: String,
    val description: String,
    val minWidthDp: Int,
    val minHeightDp: Int,
    val areas: List<Area>
) {
    data class Area(val x: Float, val y: Float, val width: Float, val height: Float)
}
