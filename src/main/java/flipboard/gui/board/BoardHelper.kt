package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.home.ProfileDialogFragment
import flipboard.service.FlipboardManager
import flipboard.service.Section

/** The user's board: their sections, shown in the profile dialog. */
object BoardHelper {
    /** Opens the board over [activity]; [section] is added to it by [addToBoard]. */
    fun showBoard(activity: FlipboardActivity, @Suppress("UNUSED_PARAMETER") section: Section) {
        ProfileDialogFragment().showInActivity(activity, "board")
    }

    /** Puts [section] on the user's board unless it is there already. */
    fun addToBoard(section: Section) {
        val user = FlipboardManager.instance.user
        if (user.sections.none { it.remoteid == section.remoteid }) user.addSection(section)
    }
}
