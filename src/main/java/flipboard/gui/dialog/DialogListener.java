/*
 * Callbacks for dialog events, each given the DialogFragment that raised it; onItemClick also gets
 * the tapped row's position.
 */
package flipboard.gui.dialog;

import androidx.fragment.app.DialogFragment;

/** Receives what happens in an FLDialogFragment. */
public interface DialogListener {
    void onCancel(DialogFragment dialog);

    void onDismiss(DialogFragment dialog);

    void onItemClick(DialogFragment dialog, int position);

    void onPositiveClick(DialogFragment dialog);

    void onNeutralClick(DialogFragment dialog);

    void onNegativeClick(DialogFragment dialog);
}
