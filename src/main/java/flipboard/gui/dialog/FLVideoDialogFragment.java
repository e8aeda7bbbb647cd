/*
 * Shows a view received with its WebChromeClient callback in a frameless dialog styled with
 * FloydTheme. setCustomView must be called before the view is created: onCreateView adds the
 * stored view to the container, and onViewCreated removes the fragment when no view was given.
 * When the fragment stops, hideCustomView detaches the view and tells the callback it is hidden.
 */
package flipboard.gui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import shared.res.IdRes;
import shared.res.LayoutRes;
import shared.res.StyleRes;

public class FLVideoDialogFragment extends FLDialogFragment {

    private ViewGroup container;
    private View customView;
    private WebChromeClient.CustomViewCallback viewCallback;

    @Override
    public void onStop() {
        // The view is detached and the callback told before the fragment stops.
        hideCustomView();
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.video_fragment, parent, true);
        container = (ViewGroup) view.findViewById(IdRes.videoview_container);
        if (customView != null) {
            container.addView(customView);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, StyleRes.FloydTheme);
        // Turns off the instance retention that the FLDialogFragment constructor switches on, so
        // this fragment is not kept across configuration changes.
        setRetainInstance(false);
    }

    public void setCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        customView = view;
        viewCallback = callback;
    }

    public void hideCustomView() {
        if (customView != null) {
            // Clearing customView after removal makes a second call do nothing, so the callback
            // hears onCustomViewHidden at most once for each view.
            container.removeView(customView);
            customView = null;
            viewCallback.onCustomViewHidden();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // close the dialog if we don't have any video to display
        if (customView == null) {
            // Removes this fragment through a transaction on the activity's fragment manager.
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commit();
        }
    }
}
