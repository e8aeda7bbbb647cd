package core.onboarding

import flipboard.service.User
import flipboard.toolbox.EventBus

object OnboardingUtil {
    /** Posted when the signed-in user or its accounts change. */
    @JvmField
    val userChanged = EventBus<User>()
}
