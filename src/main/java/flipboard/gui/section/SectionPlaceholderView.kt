package flipboard.gui.section

import android.app.Activity
import android.view.LayoutInflater
import android.widget.FrameLayout
import core.app.R
import flipboard.gui.NoContentView
import flipboard.service.Section

/** Page shown for a section while its items load, or when it has none. */
class SectionPlaceholderView(activity: Activity, section: Section, navFrom: String?, showToolbar: Boolean) : FrameLayout(activity) {
    private val noContentView = LayoutInflater.from(activity).inflate(R.layout.section_no_content, this, false) as NoContentView

    init {
        noContentView.section = section
        addView(noContentView)
    }

    fun showLoading() = noContentView.setLoading(true)

    fun showNoContent() = noContentView.setLoading(false)
}
