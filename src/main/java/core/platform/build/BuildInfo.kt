package core.platform.build

import android.content.pm.ApplicationInfo
import flipboard.service.FlipboardManager

object BuildInfo {
    /** Internal builds are debuggable; a store build is not. */
    @JvmStatic
    fun isInternalBuild(): Boolean =
        FlipboardManager.getInstance().getAppContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}
