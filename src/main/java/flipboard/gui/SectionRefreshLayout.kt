package flipboard.gui

import android.content.Context
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** Pull-to-refresh container of a section's flip view. */
class SectionRefreshLayout(context: Context) : SwipeRefreshLayout(context)
