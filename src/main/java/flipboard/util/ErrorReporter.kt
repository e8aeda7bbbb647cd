package flipboard.util

import android.util.Log

/** Logs unexpected errors and keeps the last [KEPT] of them, newest last, for the debug screens. */
object ErrorReporter {
    private const val KEPT = 20
    private val recent = ArrayDeque<Pair<Throwable, String?>>()

    val reports: List<Pair<Throwable, String?>>
        get() = synchronized(recent) { recent.toList() }

    @JvmStatic
    @JvmOverloads
    fun report(error: Throwable, message: String? = null) {
        Log.e("flipboard.errors", message ?: error.toString(), error)
        synchronized(recent) {
            if (recent.size == KEPT) recent.removeFirst()
            recent.addLast(error to message)
        }
    }
}
