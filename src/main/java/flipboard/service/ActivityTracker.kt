package flipboard.service

import android.app.Activity
import java.lang.ref.WeakReference

/** Knows the activity last resumed. */
object ActivityTracker {
    private var current: WeakReference<Activity>? = null

    @JvmStatic
    fun onActivityResumed(activity: Activity) {
        current = WeakReference(activity)
    }

    /** The last resumed activity while it is not finishing, else null. */
    @JvmStatic
    fun currentActivity(): Activity? = current?.get()?.takeUnless { it.isFinishing }
}
