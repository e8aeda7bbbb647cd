/*
 * Shows an FLProgressDialog built from the stored message and indeterminate flag. updateMessage
 * stores the new text for any later dialog creation and also pushes it to the dialog currently
 * shown, if there is one.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.os.Bundle;

/**
 * Progress Dialog Wrapper
 */
public class FLProgressDialogFragment extends FLDialogFragment {

    private boolean indeterminate;

    /**
     * Update the dialog
     */
    public void updateMessage(String message) {
        this.message = message;
        FLProgressDialog dialog = (FLProgressDialog) getDialog();
        if (dialog != null) {
            dialog.updateMessage(message);
        }
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setIndeterminate must be called before this runs, because the flag is read only here.
        FLProgressDialog dialog = new FLProgressDialog(getActivity(), message);
        if (indeterminate) {
            dialog.showIndeterminate();
        }
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);

        return dialog;
    }
}
