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
    public void L0() {
        // Removes the custom view and notifies its callback before the superclass runs.
        hideCustomView();
        super.L0();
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
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        // Frameless style with the given theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, StyleRes.FloydTheme);
        j(false);
    }

    public void hideCustomView() {
        if (customView != null) {
            container.removeView(customView);
            // Cleared before the callback, so a second call does nothing.
            customView = null;
            viewCallback.onCustomViewHidden();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // close the dialog if we don't have any video to display
        if (customView == null) {
            // Removes this fragment through a transaction on M().c().
            FragmentTransaction transaction = M().c().b();
            transaction.c(this);
            transaction.a();
        }
    }
}
