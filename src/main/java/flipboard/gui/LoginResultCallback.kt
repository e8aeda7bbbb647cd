/*
 * After login, re-runs the stored follow or unfollow request on the button only when the login
 * succeeded.
 */
package flipboard.gui

import flipboard.activities.LoginResult

internal class LoginResultCallback(private val listener: LoginAlertListener) : (LoginResult) -> Unit {

    override operator fun invoke(loginResult: LoginResult) {
        if (loginResult.isSuccessful()) {
            FollowButton.updateFollowing(listener.button, listener.following)
        }
    }
}
