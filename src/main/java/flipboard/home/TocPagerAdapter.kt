/*
 * Supplies the flip pager with one or two pages: a cover page, when remote config allows it, and
 * the tablet table-of-contents page. The TOC page embeds a PersonalView limited to 10 items, plus
 * a header showing the avatar, name and magazine count. Subscriptions to user changes and to
 * unread-notification events keep this header current, and both are disposed with root. Header
 * buttons open the profile, search and notifications dialog fragments, and a refresh button
 * reloads the personal view.
 */
package flipboard.home

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import core.app.R
import core.onboarding.OnboardingUtil
import core.util.StringFormatter
import core.rx.observeOnMain
import flipboard.activities.FlipboardActivity
import flipboard.flip.FlipPagerAdapter
import flipboard.gui.FLStaticTextView
import flipboard.gui.FLTextView
import flipboard.gui.feedentry.NotificationsPresenter
import flipboard.gui.personal.PersonalView
import flipboard.gui.toc.CoverPage
import flipboard.service.FlipboardManager
import flipboard.service.UnreadNotificationsUpdated
import flipboard.service.User
import flipboard.util.ImageLoader
import flipboard.util.autoDispose

class TocPagerAdapter(private val activity: FlipboardActivity, model: TabletTocActivity.TocModel, root: ViewGroup) : FlipPagerAdapter() {
    /**
     * Both pages are inflated once against root for layout params but not attached;
     * instantiateItem attaches them and destroyItem detaches them again.
     */
    private val coverPage: CoverPage = activity.layoutInflater.inflate(R.layout.tablet_cover_page, root, false) as CoverPage
    private val tocPage: View = activity.layoutInflater.inflate(R.layout.tablet_toc, root, false)

    private val avatar = tocPage.findViewById(R.id.toc_page_avatar) as ImageView
    private val userName = tocPage.findViewById(R.id.toc_page_user_name) as FLTextView
    private val userInfo = tocPage.findViewById(R.id.toc_page_user_info) as FLStaticTextView
    val notificationsBadge: View = tocPage.findViewById(R.id.toc_page_notifications_badge)

    init {
        val personalView = PersonalView(activity, model, false, inTabletToc = true, maxItems = 10)
        val container = tocPage.findViewById(R.id.toc_page_sections_container) as ViewGroup
        container.addView(personalView.view)
        coverPage.bind()

        updateUser(FlipboardManager.instance.user)
        // Tying the subscription to root ends it with that view, so a stale adapter stops updating
        // views.
        OnboardingUtil.userChanged.events().observeOnMain().doOnNext { updateUser(FlipboardManager.instance.user) }.autoDispose(root).subscribe()
        User.eventBus.events().filter { it is UnreadNotificationsUpdated }.map { it as UnreadNotificationsUpdated }.observeOnMain().doOnNext {
            // The event's content is not used; visibility is taken from the user's unreadCount,
            // for example 3 shows the badge and 0 hides it.
            notificationsBadge.setVisibility(if (FlipboardManager.instance.user.unreadCount > 0) View.VISIBLE else View.GONE)
        }.autoDispose(root).subscribe()

        tocPage.findViewById<View>(R.id.toc_page_account).setOnClickListener {
            openProfile()
        }
        tocPage.findViewById<View>(R.id.toc_page_search).setOnClickListener { openSearch() }
        tocPage.findViewById<View>(R.id.toc_page_notifications_container).setOnClickListener { openNotifications(model) }
        tocPage.findViewById<View>(R.id.toc_page_refresh).setOnClickListener(RefreshClickListener(personalView))
    }

    private fun openSearch() {
        val searchDialogFragment = SearchDialogFragment()
        searchDialogFragment.showInActivity(activity, "search")
    }

    fun openProfile() {
        val profileDialogFragment = ProfileDialogFragment()
        profileDialogFragment.showInActivity(activity, "profile")
    }

    fun updateUser(currentUser: User) {
        // Anonymous users get the default avatar and placeholder strings in place of account data.
        if (currentUser.isAnonymous()) {
            avatar.setImageResource(R.drawable.avatar_default)
            val resources = activity.resources
            userName.text = resources.getString(R.string.fl_account_edit_title)
            userInfo.setText(resources.getString(R.string.flipboard_account_username_placeholder_text))
            userInfo.visibility = View.VISIBLE
        } else {
            // Signed-in users are expected to have a "flipboard" account, and the !! throws if
            // there is none.
            val flipboardAccount = currentUser.getAccount("flipboard")!!
            if (flipboardAccount.icon == null) {
                avatar.setImageResource(R.drawable.avatar_default)
            } else {
                ImageLoader.with(activity).circleCrop().placeholder(R.drawable.avatar_default).load(flipboardAccount.icon).into(avatar)
            }
            userName.text = flipboardAccount.name

            val magazines = currentUser.getMagazines()
            if (!magazines.isEmpty()) {
                val n = magazines.size
                val magazinesText: String
                // The singular string is used for exactly one magazine and the plural for more,
                // for example 4 uses n_magazines formatted with 4.
                if (n == 1) {
                    magazinesText = activity.resources.getString(R.string.n_magazine)
                } else {
                    magazinesText = activity.resources.getString(R.string.n_magazines)
                }
                userInfo.text = StringFormatter.format(magazinesText, n)
                userInfo.visibility = View.VISIBLE
            } else {
                // With no magazines, the info line is hidden rather than showing a zero count.
                userInfo.visibility = View.GONE
            }

        }

    }

    fun openNotifications(model: NotificationsPresenter.ViewModel) {
        val notificationsDialogFragment = NotificationsDialogFragment()
        // Setting the model before showing means the fragment never has to fall back to the
        // activity's model.
        notificationsDialogFragment.model = model
        notificationsDialogFragment.showInActivity(activity, "notifications")
    }

    override fun getCount(): Int {
        // This count has to agree with tocIndex and coverIndex, which are derived from the same
        // hasCover flag.
        return if (hasCover) 2 else 1
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // With a cover, position 0 is the cover and 1 is the TOC. Without one, coverIndex is -1,
        // which no position matches, so 0 is the TOC. Any other position throws.
        val viewToAdd = when (position) {
            coverIndex -> coverPage
            tocIndex -> tocPage
            else -> throw IllegalArgumentException("position doesn't exist: $position")
        }
        container.addView(viewToAdd)
        return viewToAdd
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val viewToRemove = when (position) {
            coverIndex -> coverPage
            tocIndex -> tocPage
            else -> throw IllegalArgumentException("position doesn't exist: $position")
        }
        container.removeView(viewToRemove)
    }

    override fun isViewFromObject(view: View, o: Any): Boolean {
        // The pages are the views themselves, so identity of the object and the view is enough.
        return view == o
    }

    companion object {
        val tocIndex: Int
            get() = if (hasCover) 1 else 0

        private val coverIndex: Int
            get() = if (hasCover) 0 else -1

        private val hasCover: Boolean
            get() = "no_cover" != FirebaseRemoteConfig.getInstance().getString("tablet_toc_cover_type")
    }

    /**
     * A named listener holding the PersonalView, so the refresh button reloads the sections shown
     * on this page.
     */
    private class RefreshClickListener internal constructor(private val personalView: PersonalView) : View.OnClickListener {

        override fun onClick(v: View) {
            personalView.refresh()
        }
    }
}
