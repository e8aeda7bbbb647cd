/*
 * Collects input settings and validators through setters, then builds a ValidatedEditText from
 * them in onCreateDialog and sets it as the custom view before the base class builds the dialog.
 * In onStart, once the dialog and its buttons exist, the positive button's click listener is
 * replaced. A tap then only forwards to the listener, and the dialog stays open.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.rengwuxian.materialedittext.validation.METValidator;

import java.util.ArrayList;
import java.util.List;

/** An alert dialog around one text field. OK does not close it: the listener decides, after editText().isValid(). */
public class EditTextDialogFragment extends FLAlertDialogFragment {
    private final List<METValidator> validators = new ArrayList<>();
    private ValidatedEditText editText;
    private int inputTypeFlags;
    private int maxLength;
    private int maxLines;
    private boolean singleLine;
    private String text;

    public void setInputTypeFlags(int flags) {
        inputTypeFlags = flags;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<METValidator> getValidators() {
        return validators;
    }

    public ValidatedEditText editText() {
        return editText;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        editText = new ValidatedEditText(getActivity());
        // Validators are copied when the dialog is built, so getValidators must be filled before
        // onCreateDialog runs.
        editText.validators.addAll(validators);
        // TYPE_CLASS_TEXT is always set and the flags only add variations, so flags of 0 give
        // plain text.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | inputTypeFlags);
        // Zero, the default, means no length limit; maxLines below treats 0 the same way.
        if (maxLength > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        editText.setSingleLine(singleLine);
        if (maxLines > 0) {
            editText.setMaxLines(maxLines);
        }
        editText.setText(text);
        setCustomView(editText);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Button ok = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        if (ok != null) {
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPositiveClick(EditTextDialogFragment.this);
                    }
                }
            });
        }
    }
}
