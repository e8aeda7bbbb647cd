package flipboard.gui.board

import core.onboarding.OnboardingUtil
import flipboard.activities.FlipboardActivity
import flipboard.home.ProfileDialogFragment
import flipboard.model.Magazine
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.io
import io.reactivex.Observable

/** The user's board: their sections as the content server lists them, shown in the profile dialog. */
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

    /** Reads the board from the content server; its magazines become the user's magazines. */
    fun loadBoard(): Observable<List<Section>> = FlipboardManager.instance.networkManager.client.getSections().io().map { it.sections }.doOnNext { sections ->
        val user = FlipboardManager.instance.user
        user.setMagazines(sections.filter { it.isMagazine }.map { Magazine().apply { remoteid = it.remoteid; title = it.getTitle() } })
        OnboardingUtil.userChanged.post(user)
    }
}
