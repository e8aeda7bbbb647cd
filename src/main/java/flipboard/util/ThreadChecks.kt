package flipboard.util

import android.os.Looper

object ThreadChecks {
    /** Throws unless called on the main thread; [where] names the caller in the message. */
    @JvmStatic
    fun assertOnMainThread(where: String) {
        check(Looper.myLooper() == Looper.getMainLooper()) { "$where must run on the main thread" }
    }
}
