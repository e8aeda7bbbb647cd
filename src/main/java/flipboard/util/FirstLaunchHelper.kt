/*
 * Shows first-launch dialogs and records first-launch usage events. showFirstLaunchDialog shows at
 * most one intro dialog, chosen from an intent extra or a stored flag. Every route ends in
 * scheduleCompatCheck, which after a delay may warn about an unsupported device. That warning is
 * limited by the weekly and daily timestamps that isWarningAllowed keeps in shared preferences.
 * The log methods and createCategoryEvent build UsageEvent records; when no sign-in outcome
 * applies, their method field falls back to getAccountMethodData.
 */
package flipboard.util

import androidx.core.content.edit
import androidx.fragment.app.DialogFragment
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import core.onboarding.store.TopicStore
import core.res.R
import flipboard.activities.FlipboardActivity
import flipboard.gui.dialog.DialogActionListener
import flipboard.gui.dialog.FLAlertDialogFragment
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

object FirstLaunchHelper : FirstLaunchHelperBase() {

    /**
     * Set when a compat check is queued. It stays true once the check has run on a resumed
     * activity, so later calls in this process queue nothing more.
     */
    private var warningShown = false

    @JvmStatic
    fun showFirstLaunchDialog(flipboardActivity: FlipboardActivity) {
        val startIntent = flipboardActivity.intent
        // The extra is removed before the dialog shows, so a repeat call with the same intent does
        // not show it again.
        if (startIntent.getBooleanExtra("extra_show_invite_dialog", false)) {
            startIntent.removeExtra("extra_show_invite_dialog")
            FLAlertDialogFragment().also {
                it.setTitleRes(R.string.first_launch_required_title)
                it.setMessageRes(R.string.first_launch_required_message)
                it.setPositiveTextRes(R.string.ok_button)
                it.setCancelOnTouchOutside(false)
                it.setListener(object : DialogActionListener() {
                    // OK leads on to the compat check after 300 ms, instead of the 1500 ms used
                    // when no dialog is shown.
                    override fun onPositiveClick(dialog: DialogFragment) = scheduleCompatCheck(flipboardActivity, 300)
                })
                it.show(flipboardActivity.getDialogFragmentManager(), "account_required")
            }
        } else if (FlipboardManager.getInstance().sharedPrefs.getBoolean("show_firstlaunch_smartlink_message", false)) {
            val prefs = FlipboardManager.getInstance().sharedPrefs
            // The flag is cleared before the dialog shows, so the message appears only once even
            // if OK is never tapped.
            prefs.edit {
                remove("show_firstlaunch_smartlink_message")
            }

            FLAlertDialogFragment().also {
                it.setTitleRes(R.string.first_launch_get_started_button)
                it.setMessageRes(R.string.first_launch_after_smartlink_message)
                it.setPositiveTextRes(R.string.ok_button)
                it.setCancelOnTouchOutside(false)
                it.setListener(object : DialogActionListener() {
                    override fun onPositiveClick(dialog: DialogFragment) = scheduleCompatCheck(flipboardActivity, 300)
                })
                it.show(flipboardActivity.getDialogFragmentManager(), "smartlink_message")
            }
        } else {
            scheduleCompatCheck(flipboardActivity, 1500)
        }
    }

    private fun scheduleCompatCheck(activity: FlipboardActivity, delay: Long) {
        if (warningShown) {
            return
        }
        warningShown = true
        // The activity may pause during the delay, so its state is checked when the block runs.
        FlipboardManager.getInstance().runDelayed(delay) {
            if (!activity.isResumed) {
                // Cleared so that a later call can queue the check again.
                warningShown = false
            } else if (!FlipboardManager.getInstance().isDeviceSupported && isWarningAllowed("compat")) {
                val dialog = FLAlertDialogFragment()
                dialog.setPositiveTextRes(R.string.ok_button)
                dialog.setMessageRes(R.string.incompatible_device)
                dialog.show(activity.getDialogFragmentManager(), "incompatible")
            }
        }
    }

    /**
     * Returns whether the warning for key may show now, and if so stamps warned_<key> and
     * warned_last with the current time. Example: compat was last shown 8 days ago, so it passes
     * the weekly check; but if any warning showed 10 hours ago, the daily check returns false and
     * nothing is written.
     */
    private fun isWarningAllowed(key: String): Boolean {
        val now = System.currentTimeMillis()

        // Displays each device warning at most once per week.
        val threshold = 7 * 24 * 60 * 60 * 1000
        // A stored 0 means never warned, so this check is skipped.
        if (FlipboardManager.getInstance().sharedPrefs.getLong("warned_$key", 0) > 0) {
            val deviceLastWarn = FlipboardManager.getInstance().sharedPrefs.getLong("warned_$key", 0)
            val deviceNextWarn = deviceLastWarn + threshold
            if (now < deviceNextWarn) {
                return false
            }
        }

        // Display device warnings at most once per day overall.
        val timeBetweenConsecutiveWarnings = 24 * 60 * 60 * 1000
        if (FlipboardManager.getInstance().sharedPrefs.getLong("warned_last", 0) > 0) {
            val lastWarn = FlipboardManager.getInstance().sharedPrefs.getLong("warned_last", 0)
            val nextWarnTime = lastWarn + timeBetweenConsecutiveWarnings
            if (now < nextWarnTime) {
                return false
            }
        }
        // Written only on the true path, so a refused warning does not push back the next allowed
        // time.
        FlipboardManager.getInstance().sharedPrefs.edit {
            putLong("warned_last", now)
            putLong("warned_$key", now)
        }
        return true
    }

    /**
     * Returns true when it showed the offline dialog, so the caller can stop its action.
     */
    fun showNoNetworkIfOffline(flipboardActivity: FlipboardActivity): Boolean {
        if (!FlipboardManager.getInstance().networkManager.isConnected()) {
            FLAlertDialogFragment().also {
                it.setTitleRes(R.string.network_not_available)
                it.setMessageRes(R.string.audio_error_message_check_internet_connection)
                it.setPositiveTextRes(R.string.ok_button)
                it.show(flipboardActivity.getDialogFragmentManager(), "no_network")
            }
            return true
        }
        return false
    }

    fun addTopicPickerSections() {
        val firstLaunchConfig = TopicStore.getFirstLaunchConfig()
        // Returns quietly when there is no config or no default section list.
        val topicPickerSections = firstLaunchConfig?.TopicPickerDefaultSections ?: return
        val accountManager = FlipboardManager.getInstance().accountManager
        // Sections are added in list order, and the fourth argument is true only for the last.
        // With three sections, only index 2 passes true.
        topicPickerSections.forEachIndexed { index, section ->
            accountManager.addSection(Section(section, section.title), -2,
                    true, index == topicPickerSections.size - 1,
                    "firstlaunch", null, null)
        }
    }

    fun getAccountMethodData(): UsageEvent.MethodEventData {
        val accountManager = FlipboardManager.getInstance().accountManager

        return if (accountManager.isLoggedIn) {
            if (accountManager.isAnonymous) {
                UsageEvent.MethodEventData.anonymous_user
            } else {
                UsageEvent.MethodEventData.existing_user
            }
        } else {
            UsageEvent.MethodEventData.unknown
        }
    }

    fun logSignInTap(isContinue: Boolean, navFrom: String, signInMethod: LaunchLogger.SignInMethod) {
        val usageEvent = UsageEvent.create(UsageEvent.EventAction.tap_action, UsageEvent.EventCategory.firstlaunch)
        // A continue tap records nav_from as continue and method as unknown, ignoring navFrom and
        // account state.
        usageEvent.set(UsageEvent.CommonEventData.nav_from, if (isContinue) "continue" else navFrom)
        usageEvent.set(UsageEvent.CommonEventData.method, if (isContinue) UsageEvent.MethodEventData.unknown else getAccountMethodData())
        usageEvent.set(UsageEvent.CommonEventData.target_id, signInMethod)
        usageEvent.set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.connect)
        usageEvent.submit()
    }

    fun logPageEnter(isContinue: Boolean, page: String, navFrom: String) {
        val usageEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch)
        usageEvent.set(UsageEvent.CommonEventData.nav_from, if (isContinue) "continue" else navFrom)
        usageEvent.set(UsageEvent.CommonEventData.method, if (isContinue) UsageEvent.MethodEventData.unknown else getAccountMethodData())
        usageEvent.set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.connect)
        usageEvent.set(UsageEvent.CommonEventData.url, page)
        usageEvent.submit(true)
    }

    fun logPageExit(isContinue: Boolean, page: String, navFrom: String, targetId: LaunchLogger.SignInMethod?,
                    isExistingUser: Boolean, credentialResult: LaunchLogger.CredentialResult?, success: Int) {
        val usageEvent = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch)
        usageEvent.set(UsageEvent.CommonEventData.nav_from, if (isContinue) "continue" else navFrom)
        // Any nonzero success picks existing_user or new_user from isExistingUser. Only zero falls
        // back to unknown or the account-based method.
        usageEvent.set(UsageEvent.CommonEventData.method, if (success != 0) {
            if (isExistingUser) UsageEvent.MethodEventData.existing_user else UsageEvent.MethodEventData.new_user
        } else {
            if (isContinue) UsageEvent.MethodEventData.unknown else getAccountMethodData()
        })
        usageEvent.set(UsageEvent.CommonEventData.target_id, targetId)
        usageEvent.set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.connect)
        usageEvent.set(UsageEvent.CommonEventData.success, success)
        // Only success exactly 1 adds Smart Lock details. For example, success 2 gets the
        // user-type method but no partner_id.
        if (success == 1 && credentialResult != null && credentialResult.isSmartLockAvailable()) {
            usageEvent.set(UsageEvent.CommonEventData.partner_id, "smartlock")
            usageEvent.set(UsageEvent.CommonEventData.item_type, if (credentialResult.isSavedCredential()) "saved_credential" else "sign_in_hint")
        }
        usageEvent.set(UsageEvent.CommonEventData.url, page)
        // For a returning user's sign-in, the stored section id and URL replace the page in the
        // event. All three TopicStore values are then cleared, so no later exit event reuses them.
        if (success == 1 && isExistingUser) {
            val previousSectionId = TopicStore.getSectionId()
            if (previousSectionId != null) {
                usageEvent.set(UsageEvent.CommonEventData.section_id, previousSectionId)
            }
            val previousUrl = TopicStore.getUrl()
            if (previousUrl != null) {
                usageEvent.set(UsageEvent.CommonEventData.url, previousUrl)
            }
            TopicStore.setSectionId(null)
            TopicStore.setUrl(null)
            TopicStore.setPendingTitle(null)
        }
        usageEvent.submit()
        // Fires after the usage submit, only for a new user with success 1.
        if (!isExistingUser && success == 1) {
            Adjust.trackEvent(AdjustEvent("YOUR_ADJUST_EVENT_TOKEN"))
        }
    }

    /**
     * Returns the event without submitting it. Status 2 marks a new user, status 3 sets nav_from
     * to home_carousel, and any other status uses the account method and firstlaunch.
     */
    fun createCategoryEvent(action: UsageEvent.EventAction): UsageEvent {
        val statusCode = CurationStatusUtil.getStatus()
        val usageEvent = UsageEvent.create(action, UsageEvent.EventCategory.firstlaunch)
        usageEvent.set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.category_selector)
        usageEvent.set(UsageEvent.CommonEventData.method, if (statusCode == 2)
            UsageEvent.MethodEventData.new_user else getAccountMethodData())
        usageEvent.set(UsageEvent.CommonEventData.nav_from, if (statusCode == 3)
            "home_carousel" else "firstlaunch")
        return usageEvent
    }
}
