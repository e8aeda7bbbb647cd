package flipboard.gui

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import flipboard.util.FlipboardLog

/** Chrome client of the reader preview: the page's console messages go to the log. */
class ReaderChromeClient : WebChromeClient() {
    override fun onConsoleMessage(message: ConsoleMessage): Boolean {
        log.info("%s:%d %s", message.sourceId(), message.lineNumber(), message.message())
        return true
    }

    private companion object {
        val log: FlipboardLog = FlipboardLog.create("reader")
    }
}
