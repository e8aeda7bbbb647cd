/*
 * Handles OK on the login alert that FollowButton shows for anonymous users: it opens account
 * login with a LoginAlertPrompt.
 */
package flipboard.gui

import androidx.fragment.app.DialogFragment

import flipboard.activities.AccountLoginActivity
import flipboard.activities.LoginAlertPrompt
import flipboard.gui.dialog.DialogActionListener
import flipboard.service.Section
import flipboard.util.ViewContexts

internal class LoginAlertListener(val button: FollowButton, private val section: Section, val following: Boolean) : DialogActionListener() {

    /**
     * The source is fixed to "follow_button" rather than the button's from; LoginResultCallback
     * replays the follow request afterwards.
     */
    override fun onPositiveClick(dialog: DialogFragment) {
        AccountLoginActivity.launch(ViewContexts.getActivity(button), "follow_button",
                LoginAlertPrompt(section.getTitle()), false, false,
                false, false, false, 0, LoginResultCallback(this))
    }
}
