/*
 * Static warning helpers that pass the tag, the message and an optional throwable straight to
 * Android's Log.w.
 */
package com.rallelio.sdk.internal.util;

import android.util.Log;

public final class ButtonLog {
    private ButtonLog() {
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warn(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }
}
