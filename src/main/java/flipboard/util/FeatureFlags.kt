package flipboard.util

import flipboard.service.FlipboardManager

/** Features switched on in the app's settings (off until set). */
object FeatureFlags {
    @JvmStatic
    fun isTvTabEnabled(): Boolean = FlipboardManager.getInstance().sharedPrefs.getBoolean("feature_tv_tab", false)

    @JvmStatic
    fun isThanksEnabled(): Boolean = FlipboardManager.getInstance().sharedPrefs.getBoolean("feature_thanks", false)
}
