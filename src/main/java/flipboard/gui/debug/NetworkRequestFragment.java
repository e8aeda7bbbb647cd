/*
 * Shows one logged network request as formatted text that can scroll both vertically and
 * horizontally. setRequestLogEntry must be called before the view is created, because onCreateView
 * starts a background task that formats the stored entry. When the task finishes, the result
 * replaces the placeholder text on the main thread.
 */
package flipboard.gui.debug;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import flipboard.activities.FlipboardFragment;
import flipboard.gui.FLTextView;
import flipboard.model.RequestLogEntry;

import shared.res.DimenRes;
import shared.util.RequestLogFormatter;

/** Shows a detail view of a log entry. */
public class NetworkRequestFragment extends FlipboardFragment {
    RequestLogEntry requestLogEntry;

    public void setRequestLogEntry(RequestLogEntry entry) {
        this.requestLogEntry = entry;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        final int padding = context.getResources().getDimensionPixelSize(DimenRes.item_space);
        // A HorizontalScrollView nested in a ScrollView lets long unwrapped lines scroll sideways
        // while the whole text scrolls vertically; fillViewport stretches the content to at least
        // the viewport height.
        ScrollView root = new ScrollView(context);
        root.setPadding(padding, padding, padding, padding);
        root.setFillViewport(true);
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        root.addView(scrollView);
        final FLTextView textView = new FLTextView(context);
        textView.setText("Parsing and formatting json...");
        scrollView.addView(textView);

        // The formatting runs off the main thread in doInBackground; onPostExecute runs on the
        // main thread, where the text view may be updated.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return RequestLogFormatter.format(requestLogEntry);
            }

            @Override
            protected void onPostExecute(String requestLogEntryFormatted) {
                super.onPostExecute(requestLogEntryFormatted);
                textView.setText(requestLogEntryFormatted);
            }
        }.execute((Void)null);

        return root;
    }


}
