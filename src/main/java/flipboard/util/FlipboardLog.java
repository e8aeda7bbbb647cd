/*
 * Wraps Android's Log with a tag built from a name, plus optional String.format arguments. Each
 * level method formats the message, then logs it under that tag.
 */
package flipboard.util;

import android.util.Log;

/** A named log. Messages are String.format patterns; with no arguments they are logged as written. */
public class FlipboardLog {
    public static final FlipboardLog main = create("main");

    private final String tag;

    private FlipboardLog(String name) {
        // create("images") gives the tag flipboard.images.
        tag = "flipboard." + name;
    }

    public static FlipboardLog create(String name) {
        return new FlipboardLog(name);
    }

    public void debug(String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public void info(String message, Object... args) {
        Log.i(tag, format(message, args));
    }

    public void warning(String message, Object... args) {
        Log.w(tag, format(message, args));
    }

    public void error(String message, Object... args) {
        Log.e(tag, format(message, args));
    }

    /**
     * A throwable without a message logs the text null, along with its stack trace.
     */
    public void error(Throwable error) {
        Log.e(tag, String.valueOf(error.getMessage()), error);
    }

    private static String format(String message, Object[] args) {
        // Without arguments the message is not formatted, so a percent sign in it is logged as
        // written.
        return args.length == 0 ? message : String.format(message, args);
    }
}
