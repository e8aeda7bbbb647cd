package flipboard.gui.section

import android.content.Context
import android.util.AttributeSet
import flipboard.gui.FLTextView
import flipboard.reader.R

/** A small label naming where an item comes from, e.g. a tweet. */
class AttributionBadgeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FLTextView(context, attrs) {
    enum class BadgeStyle(val label: Int) { TWEET(R.string.attribution_tweet) }

    fun setAttribution(style: BadgeStyle) = setText(style.label)
}
