/*
 * Builds each onboarding page in code only when the pager asks for it, and removes it on destroy.
 * On the topics step, every checkbox writes its change straight into TopicStore's selected topics,
 * so the picks are kept in preferences and survive pages being rebuilt.
 */
package flipboard.activities

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import core.onboarding.store.TopicStore

/** One plain page per CurationStep: its title and text; the topics step lists the topics to pick. */
class CurationEduPagerAdapter : PagerAdapter() {
    private val steps = CurationStep.values()

    override fun getCount() = steps.size

    /**
     * Each page is its own key object, so the pager matches pages by identity.
     */
    override fun isViewFromObject(view: View, `object`: Any) = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val context = container.context
        // Converts 16dp to pixels, so a density of 2.0 gives 32 px of padding.
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        val page = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            addView(TextView(context).apply { setText(steps[position].title); textSize = 24f })
            addView(TextView(context).apply { setText(steps[position].text); textSize = 16f })
        }
        if (steps[position] == CurationStep.TOPICS) {
            val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            // A missing or unparsable config gives no checkboxes, which leaves the page with only
            // its title and text.
            for (topic in TopicStore.getFirstLaunchConfig()?.TopicPickerDefaultSections.orEmpty()) {
                list.addView(CheckBox(context).apply {
                    text = topic.title
                    // The checked state is read from the store each time the page is built, so it
                    // reflects picks made earlier.
                    isChecked = TopicStore.selectedTopics?.containsKey(topic.remoteid) == true
                    setOnCheckedChangeListener { _, checked ->
                        val selected = TopicStore.selectedTopics.orEmpty()
                        // Reads the current map and writes back a new one: checking adds the topic
                        // under its remote id, and unchecking removes it.
                        TopicStore.selectedTopics = if (checked) selected + (topic.remoteid to topic) else selected - topic.remoteid
                    }
                })
            }
            page.addView(ScrollView(context).apply { addView(list) })
        }
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
