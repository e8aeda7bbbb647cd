package flipboard.gui.board

import core.onboarding.OnboardingUtil
import flipboard.activities.FlipboardActivity
import flipboard.home.ProfileDialogFragment
import flipboard.model.Magazine
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.io
import io.reactivex.Observable

/** The user's board: the sections they follow and the magazines they own (their boards on the content server), shown in the profile. */
object BoardHelper {
    /** Opens the board over [activity]; [section] is added to it by [addToBoard]. */
    fun showBoard(activity: FlipboardActivity, @Suppress("UNUSED_PARAMETER") section: Section) {
        ProfileDialogFragment().showInActivity(activity, "board")
    }

    /** Puts [section] on the user's board unless it is there already. */
    fun addToBoard(section: Section) {
        val user = FlipboardManager.instance.user
        if (user.findSectionById(section.remoteid) == null) user.addSection(section, false, true, null, null, null)
    }

    /** Reads the user's own magazines (those with a board) from the content server; emits the user's board. */
    fun loadBoard(): Observable<List<Section>> = FlipboardManager.instance.networkManager.client.getSections().io().map { response ->
        val user = FlipboardManager.instance.user
        val own = response.sections.filter { it.isMagazine && it.boardId != null }
        user.setMagazines(own.map { Magazine().apply { remoteid = it.remoteid; title = it.getTitle() } })
        OnboardingUtil.userChanged.post(user)
        user.getSections() + own.filter { user.findSectionById(it.remoteid) == null }
    }
}
