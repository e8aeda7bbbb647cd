/*
 * A follow toggle for one Section. A ViewFlipper fades to child 1 when following and to child 0
 * otherwise. setFollowing either hands each request to a caller-supplied callback or runs a
 * built-in chain: account login, a login alert for anonymous users, a minimum-sections error, an
 * immediate subscribe, or an unfollow confirmation. While no callback is set, the flipper is kept
 * in sync from setSection, from onAttachedToWindow and from FollowingChanged events on the user
 * event bus. Login flows end by re-entering setFollowing through the companion's updateFollowing.
 */
package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.fragment.app.DialogFragment
import com.google.android.material.snackbar.Snackbar

import flipboard.activities.AccountLoginActivity
import flipboard.activities.FollowSectionPrompt
import flipboard.app.R
import flipboard.gui.dialog.DialogActionListener
import flipboard.gui.dialog.FLAlertDialogFragment
import flipboard.model.Ad
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.User
import flipboard.toolkit.AndroidUtil
import flipboard.toolkit.ColorFilters
import core.util.StringFormatter
import flipboard.util.DebugLog
import flipboard.util.LaunchLogger
import flipboard.util.ViewContexts

class FollowButton : FrameLayout {

    /**
     * Bound to children of R.layout.follow_button; each constructor inflates that layout into this
     * view before it sets listeners on them.
     */
    private val followButton: TextView by ViewBinder.bind(this, R.id.follow_button_internal)
    private val followingButton: FLChameleonImageView by ViewBinder.bind(this, R.id.following_button_internal)
    private val followingButtonFlipper: ViewFlipper by ViewBinder.bind(this, R.id.follow_button_flipper)
    private var clickListener: View.OnClickListener? = null
    /**
     * The section whose follow state this button shows; while it is null, setFollowing and the
     * attach-time refresh do nothing.
     */
    private var section: Section? = null
    private var requireAccount: Boolean = false
    /**
     * When set, setFollowing only calls this and flips the display, and setSection, attach and
     * event-bus updates stop driving the flipper, so the caller owns the state.
     */
    private var followCallback: ((Section, Boolean) -> Unit)? = null

    /**
     * Passed through to User.subscribe when following.
     */
    private var feedId: String? = null
    var ad: Ad? = null
    /**
     * Source label given to subscribe, unsubscribe and the account-login launch in setFollowing.
     */
    var from = "follow_button"

    /**
     * The three constructors share one body: inflate the layout with attachToRoot true, attach the
     * two click listeners, and give the flipper fade-in and fade-out animations loaded from the
     * application context.
     */
    constructor(context: Context) : super(context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.follow_button, this, true)
        followButton.setOnClickListener(FollowButtonClickListener(this))
        followingButton.setOnClickListener(FollowingButtonClickListener(this))

        followingButtonFlipper.setInAnimation(AnimationUtils.loadAnimation(FlipboardManager.getInstance().getAppContext(), R.anim.fade_in))
        followingButtonFlipper.setOutAnimation(AnimationUtils.loadAnimation(FlipboardManager.getInstance().getAppContext(), R.anim.fade_out))
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.follow_button, this, true)
        followButton.setOnClickListener(FollowButtonClickListener(this))
        followingButton.setOnClickListener(FollowingButtonClickListener(this))

        followingButtonFlipper.setInAnimation(AnimationUtils.loadAnimation(FlipboardManager.getInstance().getAppContext(), R.anim.fade_in))
        followingButtonFlipper.setOutAnimation(AnimationUtils.loadAnimation(FlipboardManager.getInstance().getAppContext(), R.anim.fade_out))
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.follow_button, this, true)
        followButton.setOnClickListener(FollowButtonClickListener(this))
        followingButton.setOnClickListener(FollowingButtonClickListener(this))

        followingButtonFlipper.setInAnimation(AnimationUtils.loadAnimation(FlipboardManager.getInstance().getAppContext(), R.anim.fade_in))
        followingButtonFlipper.setOutAnimation(AnimationUtils.loadAnimation(FlipboardManager.getInstance().getAppContext(), R.anim.fade_out))
    }

    /**
     * Applies a follow (true) or unfollow (false) request by taking the first matching case in
     * order; with no section nothing happens. For example, an anonymous user unfollowing a
     * login-required section with no callback skips the account branch, which needs following to
     * be true, and gets the login alert.
     */
    private fun setFollowing(following: Boolean) {
        val section = section
        if (section != null) {
            if (followCallback != null) {
                // The callback replaces all built-in handling, and the flipper is updated right
                // away without waiting for an event.
                followCallback!!.invoke(section, following)
                showFollowingState(followingButtonFlipper, following)
            } else if (following && LaunchLogger.isEnabled() && requireAccount) {
                // On a successful login the same request is replayed through updateFollowing,
                // which runs this whole chain again.
                AccountLoginActivity.launch(
                        ViewContexts.getActivity(this), from, FollowSectionPrompt(section.getTitle()), false, false,
                        false, false, false, 0
                ) { loginResult -> if (loginResult.isSuccessful()) updateFollowing(this, following) }
            } else if (section.isLoginRequired()
                    && FlipboardManager.getInstance().getUser().isAnonymous()) {
                // Anonymous user on a login-required section: ask first. LoginAlertListener opens
                // login on OK, and LoginResultCallback replays the request on success.
                val dialogFragment = FLAlertDialogFragment()
                dialogFragment.setTitleRes(R.string.login_alert_title)
                dialogFragment.setMessageRes(R.string.login_alert_follow_item_msg_format)
                dialogFragment.setPositiveTextRes(R.string.ok_button)
                dialogFragment.setNegativeTextRes(R.string.cancel_button)
                dialogFragment.setListener(LoginAlertListener(this, section, following))
                dialogFragment.show(ViewContexts.getActivity(this).getDialogFragmentManager(), "login")
            } else if (section.isInSubscriptionList() && FlipboardManager.getInstance()
                    .getUser().sections.size <= 2)
            {
                // This runs before the following flag is read, so it applies to follow and
                // unfollow requests alike: with, say, 2 sections and this one subscribed, only the
                // error is shown.
                ViewContexts.getActivity(this).bottomSheet.showError(context.getString(R.string.unfollow_fail_error_title))
            } else if (following) {
                // Subscribes at once and confirms with a snackbar showing the section title; the
                // ad metrics' follow value may be null.
                FlipboardManager.getInstance().getUser().subscribe(section, true, true, from,
                        section.getAdMetricValues()?.follow, ad, feedId)
                DebugLog.showMessage(this, context, StringFormatter.format(context.getString(R.string.section_subscribed_toast_message_format), section.getTitle()), Snackbar.LENGTH_SHORT)
            } else {
                // onUnfollowRequested runs as soon as the dialog is shown, before the user
                // answers; the unsubscribe itself happens only on the dialog's positive click.
                showUnfollowDialog(section)
                FlipboardManager.getInstance().getUser().onUnfollowRequested(section)
            }
        }
    }

    /**
     * Re-syncs the flipper with the section when attached, then listens for follow changes on the
     * main thread.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        section?.let {
            if (followCallback == null) {
                showFollowingState(followingButtonFlipper, it.isFollowing())
            }
        }
        // Skipped in edit mode so the layout preview does not subscribe to the event bus.
        if (!isInEditMode) {
            // observe following status
            AndroidUtil.observeOnMainThread(ViewContexts.bindTo(User.eventBus.events()
                    .filter(FollowingChangedPredicate.INSTANCE)
                    .map(FollowingChangedMapper.INSTANCE), this))
                    .doOnNext { event ->
                        val updatedSection = event.getSection()
                        // Events are first filtered to FollowingChanged and cast by the shared
                        // predicate and mapper. A section matches by id, so a different Section
                        // object with the same id still updates this button.
                        if (followCallback == null) {
                            // only update state if callback is not set
                            section?.let { if (it.matchesId(updatedSection.getSectionId())) showFollowingState(followingButtonFlipper, updatedSection.isFollowing()) }
                        }
                    }.subscribe()
        }
    }

    fun setFeedId(feedId: String) {
        this.feedId = feedId
    }

    /**
     * Inverted swaps to the paper-style backgrounds with black text; otherwise the dark follow
     * style with white text is used.
     */
    fun setInverted(inverted: Boolean) {
        if (inverted) {
            followButton.setBackgroundResource(R.drawable.paperbutton_round)
            followButton.setTextColor(AndroidUtil.getColor(context, R.color.text_black))
            followingButton.setBackgroundResource(R.drawable.paperbutton_following)
            followingButton.setDefaultColorResource(R.color.separator_inverted)
        } else {
            followButton.setBackgroundResource(R.drawable.follow_button)
            followButton.setTextColor(AndroidUtil.getColor(context, R.color.text_white))
            followingButton.setBackgroundResource(R.drawable.paperbutton_following_dark)
            followingButton.setDefaultColorResource(R.color.grey_text_attribution)
        }
    }

    /**
     * Stores the listener instead of passing it to super, so it is never registered as this
     * frame's View click listener.
     */
    override fun setOnClickListener(clickListener: View.OnClickListener?) {
        this.clickListener = clickListener
    }

    /**
     * Installing a callback hands follow state to the caller; pass null to restore the built-in
     * flow.
     */
    fun setOnFollowButtonClicked(clickListener: ((Section, Boolean) -> Unit)?) {
        this.followCallback = clickListener
    }

    /**
     * Anonymous users get a fixed width from search_lock_follow_button_size and others wrap
     * content. Only an anonymous user with requireAccount also gets a white lock icon at the
     * start.
     */
    fun setRequireAccount(requireAccount: Boolean) {
        this.requireAccount = requireAccount

        val followButtonLP = followButton.layoutParams
        followButtonLP.width = if (FlipboardManager.getInstance().getUser().isAnonymous())
            resources.getDimensionPixelOffset(R.dimen.search_lock_follow_button_size) else ViewGroup.LayoutParams.WRAP_CONTENT

        if (FlipboardManager.getInstance().getUser().isAnonymous() && requireAccount) {
            val drawable = AndroidUtil.getDrawable(ViewContexts.getActivity(this), R.drawable.ic_lock_small)
            drawable.setColorFilter(ColorFilters.forColorRes(context, R.color.white))

            // shrink the lock icon to 65% of its intrinsic size
            drawable.setBounds(0, 0, (drawable.intrinsicWidth * .65).toInt(),
                    (drawable.intrinsicHeight * .65).toInt())
            // setCompoundDrawables uses the bounds set above, unlike the intrinsic-bounds variant,
            // so the shrunken size takes effect.
            followButton.setCompoundDrawables(drawable, null, null, null)
        } else {
            followButton.setCompoundDrawables(null, null, null, null)
        }

    }

    /**
     * Stores the section and shows its current follow state unless a callback owns the state.
     */
    fun setSection(section: Section) {
        this.section = section
        if (followCallback == null) {
            showFollowingState(followingButtonFlipper, section.isFollowing())
        }
    }

    /**
     * Child 1 is shown for following and child 0 otherwise; the index is assigned only when it
     * differs from the child already shown.
     */
    fun showFollowingState(flipper: ViewFlipper, following: Boolean) {
        if (following && flipper.displayedChild != 1) {
            flipper.displayedChild = 1
        } else if (!following && flipper.displayedChild != 0) {
            flipper.displayedChild = 0
        }
    }

    /**
     * Confirmation for unfollowing; only the positive button unsubscribes and shows the success
     * snackbar.
     */
    private fun showUnfollowDialog(section: Section) {
        val dialogFragment = FLAlertDialogFragment()
        dialogFragment.setTitleRes(R.string.remove_subscription_alert_title)
        dialogFragment.setMessage(StringFormatter.format(resources.getString(R.string.remove_subscription_alert_message), section.getTitle()))
        dialogFragment.setPositiveTextRes(R.string.unfollow_button)
        dialogFragment.setNegativeTextRes(R.string.cancel_button)
        dialogFragment.setListener(object : DialogActionListener() {
            override fun onPositiveClick(dialog: DialogFragment) {
                FlipboardManager.getInstance().getUser().unsubscribe(section, true, from, section.getAdMetricValues()?.unfollow, ad)
                DebugLog.showMessageRes(this@FollowButton, context, R.string.unfollow_success_title, Snackbar.LENGTH_SHORT)
            }
        })
        dialogFragment.showInActivity(ViewContexts.getActivity(this), "unfollow_confirmation")
    }

    /**
     * Following centers the following button in the frame; otherwise it sits vertically centered
     * at the end edge.
     */
    fun updateFollowingGravity(following: Boolean) {
        val params = followingButton.layoutParams as FrameLayout.LayoutParams
        params.gravity = if (following) Gravity.CENTER else Gravity.CENTER_VERTICAL or Gravity.END
        followingButton.layoutParams = params
    }

    companion object {
        /**
         * Gives LoginResultCallback and the login lambda a way into the private setFollowing.
         */
        internal fun updateFollowing(fb: FollowButton, following: Boolean) = fb.setFollowing(following)
    }
}
