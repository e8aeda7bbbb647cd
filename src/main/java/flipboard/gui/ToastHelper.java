/*
 * Wraps Toast: an instance stores its activity so showError can be called without passing one, and
 * it forwards to the static form, which uses the long duration, while messages use the short one.
 */
package flipboard.gui;

import android.app.Activity;
import android.widget.Toast;

import flipboard.activities.FlipboardActivity;

/** Short messages to the user as toasts; errors stay on screen longer. */
public class ToastHelper {
    private final Activity activity;

    public ToastHelper(FlipboardActivity activity) {
        this.activity = activity;
    }

    public void showError(String message) {
        showError(activity, message);
    }

    public static void showError(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    public static void showMessage(FlipboardActivity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
