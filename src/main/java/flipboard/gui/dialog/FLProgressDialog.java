/*
 * Builds a title-less dialog holding a horizontal row made of a hidden spinner and the message,
 * padded by 24dp converted to pixels. updateMessage swaps the text in place. showIndeterminate
 * makes the spinner indeterminate and visible.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A small dialog with a message and, once showIndeterminate is called, a spinner beside it. */
public class FLProgressDialog extends Dialog {
    private final ProgressBar spinner;
    private final TextView messageView;

    public FLProgressDialog(Context context, String message) {
        super(context);
        // Window features must be requested before setContentView, which runs at the end of this
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // At density 3.0 this is 72 pixels on every side.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setPadding(padding, padding, padding, padding);
        spinner = new ProgressBar(context);
        spinner.setVisibility(View.GONE);
        content.addView(spinner);
        messageView = new TextView(context);
        messageView.setPadding(padding, 0, 0, 0);
        messageView.setText(message);
        content.addView(messageView);
        setContentView(content);
    }

    public void updateMessage(String message) {
        messageView.setText(message);
    }

    public void showIndeterminate() {
        spinner.setIndeterminate(true);
        spinner.setVisibility(View.VISIBLE);
    }
}
