/*
 * A web view that turns on JavaScript and DOM storage, passes each over-scroll to an optional
 * listener after the default handling, and moves a page's full-screen custom view into a dialog
 * fragment. The dialog is kept in a field between the show and hide callbacks so the hide can tear
 * it down.
 */
package flipboard.gui;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import flipboard.gui.dialog.FLVideoDialogFragment;

/** The app's web view: JavaScript on, over-scrolls reported, a page's full-screen video shown in an FLVideoDialogFragment. */
public class FLWebView extends WebView {
    public interface OverScrollListener {
        void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);
    }

    public OverScrollListener overScrollListener;
    private FLVideoDialogFragment videoDialog;

    public FLWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                videoDialog = new FLVideoDialogFragment();
                videoDialog.setCustomView(view, callback);
                // The view's context must be a FragmentActivity, or this cast fails when a page
                // goes full screen.
                videoDialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "video");
            }

            @Override
            public void onHideCustomView() {
                // Guards against a hide arriving with no dialog shown; clearing the field
                // afterwards lets the next show start fresh.
                if (videoDialog != null) {
                    videoDialog.hideCustomView();
                    videoDialog.dismiss();
                    videoDialog = null;
                }
            }
        });
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (overScrollListener != null) {
            overScrollListener.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }
}
