package flipboard.util

import android.os.SystemClock
import java.util.UUID

/** The usage session: a new one starts after 30 minutes without activity. */
object UsageSession {
    private const val TIMEOUT_MS = 30 * 60 * 1000L
    private var lastActivity = 0L
    var sessionId: String = UUID.randomUUID().toString()
        private set

    @JvmStatic
    fun recordActivity() {
        val now = SystemClock.elapsedRealtime()
        if (lastActivity > 0 && now - lastActivity > TIMEOUT_MS) sessionId = UUID.randomUUID().toString()
        lastActivity = now
    }
}
