package flipboard.gui.dialog;

import androidx.fragment.app.DialogFragment;

/** A DialogListener that ignores every event; subclasses override the ones they handle. */
public class DialogActionListener implements DialogListener {
    @Override public void onCancel(DialogFragment dialog) { }

    @Override public void onDismiss(DialogFragment dialog) { }

    @Override public void onItemClick(DialogFragment dialog, int position) { }

    @Override public void onPositiveClick(DialogFragment dialog) { }

    @Override public void onNeutralClick(DialogFragment dialog) { }

    @Override public void onNegativeClick(DialogFragment dialog) { }
}
