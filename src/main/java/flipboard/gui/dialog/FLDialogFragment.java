package flipboard.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import flipboard.activities.FlipboardActivity;
import flipboard.service.FlipboardManager;
import flipboard.util.ErrorReporter;
import flipboard.util.DebugLog;

/**
 * Base dialog. Holds the message, listener and outside-touch flag that subclasses read when
 * building their dialog.
 */
public abstract class FLDialogFragment extends DialogFragment {
    String message;
    DialogListener listener;
    boolean cancelOnTouchOutside = true;

    public FLDialogFragment() {
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            // Runs only when getDialog() returns a dialog and getRetainInstance() is true. Once the dismiss listener is
            // detached, later dismissal no longer reaches onDismiss or the listener.
            getDialog().setOnDismissListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Sets the interface delegate
     */
    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        // Both dismissal paths go through the same activity check.
        dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        DebugLog.log("FLDialogFragment:dismissAllowingStateLoss");
        // Throws ClassCastException if getActivity() returns anything other than a FlipboardActivity.
        FlipboardActivity act = (FlipboardActivity) getActivity();
        // Dismissal is skipped entirely when getActivity() returns null.
        if (act != null) {
            super.dismissAllowingStateLoss();
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageRes(int resId) {
        this.message = FlipboardManager.getInstance().getAppContext().getString(resId);
    }

    public void setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The library's onDestroyView calls onDismiss itself; a retained dialog's rotation is no dismissal.
        if (listener != null && (getActivity() == null || !getActivity().isChangingConfigurations())) {
            listener.onDismiss(this);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Every launched intent is marked with this extra. startActivity does the same.
        intent.putExtra("launched_by_flipboard_activity", true);
        super.startActivityForResult(intent, requestCode);
    }

    public void showInActivity(FlipboardActivity activity, String tag) {
        // Nothing is shown for a null activity or one whose isVisible() is false.
        if (activity != null && activity.isVisible()) {
            this.show(activity.getSupportFragmentManager(), tag);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        DebugLog.log("FLDialogFragment:show");
        try {
            super.show(manager, tag);
        } catch (RuntimeException e) {
            // A failed show is swallowed. It is reported only when manager.isStateSaved() is false.
            if (!manager.isStateSaved()) {
                ErrorReporter.report(e, null);
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        intent.putExtra("launched_by_flipboard_activity", true);
        super.startActivity(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
