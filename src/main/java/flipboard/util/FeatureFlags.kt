package flipboard.util

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** Features switched on in the remote config's settings (off while unset). */
object FeatureFlags {
    @JvmStatic
    fun isTvTabEnabled(): Boolean = flag("tv_tab_enabled")

    @JvmStatic
    fun isThanksEnabled(): Boolean = flag("thanks_enabled")

    private fun flag(key: String) = FirebaseRemoteConfig.getInstance().getString(key).toBoolean()
}
