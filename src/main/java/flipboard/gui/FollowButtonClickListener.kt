package flipboard.gui

import android.view.View

/** The "follow" face of a FollowButton: a tap follows its section. */
internal class FollowButtonClickListener(private val button: FollowButton) : View.OnClickListener {
    override fun onClick(v: View) = FollowButton.updateFollowing(button, true)
}
