package flipboard.gui

import android.view.View

/** The "following" face of a FollowButton: a tap unfollows its section. */
internal class FollowingButtonClickListener(private val button: FollowButton) : View.OnClickListener {
    override fun onClick(v: View) = FollowButton.updateFollowing(button, false)
}
