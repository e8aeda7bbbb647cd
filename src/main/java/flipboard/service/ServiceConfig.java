/*
 * Exposes a single shared instance whose getters read a Firebase Remote Config value on every
 * call, so the result follows the latest fetched config. An empty value counts as unset and falls
 * back to the default written in each getter.
 */
package flipboard.service;

/** Settings of the app's services, from the remote config with these defaults. */
public class ServiceConfig {
    private static final ServiceConfig instance = new ServiceConfig();

    public static ServiceConfig getInstance() {
        return instance;
    }

    private static boolean flag(String key, boolean defaultValue) {
        String value = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString(key);
        // parseBoolean gives true only for "true" in any letter case; any other non-empty text,
        // such as "yes", gives false.
        return value.isEmpty() ? defaultValue : Boolean.parseBoolean(value);
    }

    private static String string(String key, String defaultValue) {
        String value = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString(key);
        return value.isEmpty() ? defaultValue : value;
    }

    public boolean getInstallFlipboardShortcutFromBriefing() {
        return flag("install_flipboard_shortcut_from_briefing", false);
    }

    public boolean getEnableFlipboardIconInAppDrawerFromBriefing() {
        return flag("enable_flipboard_icon_in_app_drawer_from_briefing", false);
    }

    public String getTermsOfUseURLString() {
        return string("terms_of_use_url", "https://example.com/legal/terms");
    }

    public String getPrivacyPolicyURLString() {
        return string("privacy_policy_url", "https://example.com/legal/privacy");
    }
}
