package flipboard.service

import android.content.SharedPreferences

/** The app's preferences (the ones FlipboardManager keeps). */
fun appSharedPreferences(): SharedPreferences = FlipboardManager.getInstance().sharedPrefs
