package flipboard.activities

import androidx.lifecycle.ViewModel

/** A screen's state that outlives configuration changes; FlipboardActivity.createViewModel makes it. */
open class ActivityViewModel : ViewModel()
