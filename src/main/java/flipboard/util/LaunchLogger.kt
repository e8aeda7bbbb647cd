package flipboard.util

import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent

/** Logs the steps of the first launch: on until onboarding is completed or the user signed in. */
object LaunchLogger {
    enum class SignInMethod { flipboard, skip }

    /** What the sign-in screen knew about saved credentials. */
    class CredentialResult(private val smartLockAvailable: Boolean, private val savedCredential: Boolean) {
        fun isSmartLockAvailable(): Boolean = smartLockAvailable
        fun isSavedCredential(): Boolean = savedCredential
    }

    @JvmStatic
    fun isEnabled(): Boolean = !FirstLaunchHelper.isCompleted() && FlipboardManager.getInstance().getUser().isAnonymous()

    @JvmStatic
    fun logLaunch(navFrom: String) {
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .set(UsageEvent.CommonEventData.method, FirstLaunchHelper.getAccountMethodData())
            .submit(true)
    }
}
