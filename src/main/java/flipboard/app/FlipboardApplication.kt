package flipboard.app

import android.app.Application
import flipboard.service.FlipboardManager

/** Creates the app's singleton, which loads the saved user. */
class FlipboardApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        FlipboardManager(this)
    }
}
