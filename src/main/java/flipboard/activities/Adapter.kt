/*
 * Lists every section page template from SectionTemplates as a row on a debug screen, serving as
 * both the list or grid adapter and its click listener. getView builds a new row on each call. The
 * row shows the template's name and description, a notice when the template is not among those
 * that fit the current page size, and one or two TemplateActionView controls. Clicking a row
 * stacks a fragment over the activity content that shows the template dumped as text.
 */
package flipboard.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.LinearLayout
import core.res.R
import core.util.ObjectDump
import flipboard.gui.FLStaticTextView
import flipboard.gui.section.SectionTemplates
import flipboard.model.SectionPageTemplate
import flipboard.service.FlipboardManager

class Adapter(val activity: FlipboardActivity) : BaseAdapter(), AdapterView.OnItemClickListener {
    /**
     * A fixed list read once at construction; positions and item ids index straight into it.
     */
    private val templates: List<SectionPageTemplate> = SectionTemplates.allTemplates
    /**
     * This is computed on each use from the content view's size: the grid measures a row before
     * the content is laid out. Pixels are divided by density to get dp, e.g. 1080 px at density 3.0 gives
     * 360.
     */
    private val paginatableTemplates get() = activity.run {
        val contentView = this.contentView
        val density = resources.displayMetrics.density
        val pageW = (contentView.width / density).toInt()
        val pageH = (contentView.height / density).toInt()
        SectionTemplates.forPageSize(pageW, pageH)
    }

    /**
     * Left margin in pixels between the two action views on tablets.
     */
    private val itemSpacing = activity.resources.getDimensionPixelSize(R.dimen.item_space)

    override fun getCount() = templates.size

    override fun getItem(position: Int) = templates[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val template = getItem(position)
        val context = activity
        val container = LinearLayout(context)
        container.orientation = LinearLayout.VERTICAL
        val padding = container.resources.getDimensionPixelSize(R.dimen.item_space_extra)
        container.setPadding(padding, padding, padding, padding)
        val name = FLStaticTextView(context)
        name.text = "Name: " + template.name
        container.addView(name)

        val descr = FLStaticTextView(context)
        descr.text = "Description: " + template.description
        container.addView(descr)

        // paginatableTemplates is recomputed on every read, so one row can call
        // SectionTemplates.forPageSize up to three times.
        if (!paginatableTemplates.contains(template)) {
            val unavailable = FLStaticTextView(context)
            unavailable.text = "Unavailable for pagination on this device"
            container.addView(unavailable)
        }


        val buttons = LinearLayout(context)
        buttons.orientation = LinearLayout.HORIZONTAL
        buttons.gravity = Gravity.CENTER_VERTICAL
        // A zero width with weights splits the row by weight. On phones the single view fills the
        // row; on tablets weights 10 and 15 give it 40% and 60% of the space left after the
        // margin.
        val one = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 10f)
        // The first control gets true and the tablet-only second one false, and each is also told
        // whether the template fits this page size.
        buttons.addView(TemplateActionView(context, template, true, paginatableTemplates.contains(template)), one)
        if (FlipboardManager.instance.isTablet) {
            val two = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 15f)
            two.leftMargin = itemSpacing
            buttons.addView(TemplateActionView(context, template, false, paginatableTemplates.contains(template)), two)
        }
        container.addView(buttons)
        return container
    }

    /**
     * Tapping a row shows the template dumped as text. The local fragment class captures item, hence
     * the ValidFragment suppression.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val item = getItem(position)
        @SuppressLint("ValidFragment")
        class Modal : FlipboardFragment() {
            override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
                val dumpView = FLStaticTextView(inflater.context)
                dumpView.setBackgroundResource(R.color.background_light)
                dumpView.text = ObjectDump.toText(item)
                return dumpView
            }
        }
        val transaction = activity.supportFragmentManager.beginTransaction()
        // The fragment is added over android.R.id.content and put on the back stack, so Back
        // removes the dump and returns to the list.
        transaction.add(android.R.id.content, Modal()).addToBackStack(null)
        transaction.commit()
    }
}
