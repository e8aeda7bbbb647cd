/*
 * Offers a launcher shortcut and an app-drawer alias for LaunchActivity when the flipboard.app
 * package isn't installed. updateLauncherIconVisibility is the entry point. It checks that the
 * manager is ready and the user preference is on, then calls installShortcut, which runs once ever
 * through a persisted flag. Finally it sets the alias component's state. isFlipboardInstalled
 * feeds both the shortcut and the alias decision.
 */
package flipboard.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import core.prefs.booleanPreference
import core.res.R
import flipboard.activities.LaunchActivity
import flipboard.service.FlipboardManager
import flipboard.service.ServiceConfig
import flipboard.service.appSharedPreferences

object ShortcutManager {

    /**
     * Backed by app shared preferences, so the once-only install holds across restarts.
     */
    private var hasInstalledShortcut: Boolean by appSharedPreferences().booleanPreference()
    private var userWantsFlipboardIcon: Boolean by appSharedPreferences().booleanPreference(defaultValue = true)

    private fun installShortcut(context: Context) {
        if (!isFlipboardInstalled(context) && !hasInstalledShortcut &&
                ServiceConfig.getInstance().installFlipboardShortcutFromBriefing) {
            val intent = Intent(context, LaunchActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra("from_custom_shortcut", true)
            }

            // Sent as the launcher install broadcast. The flag is set after sending, whether or
            // not a launcher acts on it.
            val addShortcutIntent = Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                    .also {
                        it.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent)
                        it.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.resources.getString(R.string.flipboard_app_title))
                        it.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.fl_app_icon))
                    }
            context.sendBroadcast(addShortcutIntent)
            hasInstalledShortcut = true
        }
    }

    @JvmStatic
    fun updateLauncherIconVisibility() {
        try {
            // Unless the manager is ready and the preference is on, nothing changes, not even the
            // alias state.
            if (FlipboardManager.getInstance().isReady && userWantsFlipboardIcon) {
                val context = FlipboardManager.getInstance().context
                if (!FlipboardManager.getInstance().isRestricted) {
                    installShortcut(context)
                }
                // Enabled only when the app isn't installed, the manager isn't restricted and
                // config allows it. Otherwise DEFAULT returns the alias to its manifest state, and
                // DONT_KILL_APP keeps the process running through the change.
                val aliasEnabledState = if (!isFlipboardInstalled(context) && !FlipboardManager.getInstance().isRestricted &&
                        ServiceConfig.getInstance().enableFlipboardIconInAppDrawerFromBriefing)
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                else
                    PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                val componentName = ComponentName(context.packageName, "flipboard.activities.LaunchActivityAliasForBriefing")
                context.packageManager.setComponentEnabledSetting(componentName, aliasEnabledState, PackageManager.DONT_KILL_APP)
            }
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
    }

    fun isFlipboardInstalled(context: Context): Boolean {
        return try {
            context.packageManager.getInstalledApplications(PackageManager.GET_META_DATA).any { it.packageName == "flipboard.app" && it.enabled }
        } catch (e: Exception) {
            e.printStackTrace()
            // Treated as installed when the package list can't be read.
            true
        }
    }
}
