/*
 * Checks the text against the validators in list order, stops at the first that fails and shows
 * its message as the error, and clears the error when every validator passes.
 */
package flipboard.gui.dialog;

import android.content.Context;

import androidx.appcompat.widget.AppCompatEditText;

import com.rengwuxian.materialedittext.validation.METValidator;

import java.util.ArrayList;
import java.util.List;

/** An EditText checked by METValidators: the first one that fails shows its message as the error. */
public class ValidatedEditText extends AppCompatEditText {
    final List<METValidator> validators = new ArrayList<>();

    public ValidatedEditText(Context context) {
        super(context);
    }

    public boolean isValid() {
        // A null text is checked as empty, so each validator then gets true as its second
        // argument.
        CharSequence text = getText() == null ? "" : getText();
        for (METValidator validator : validators) {
            if (!validator.isValid(text, text.length() == 0)) {
                setError(validator.getErrorMessage());
                return false;
            }
        }
        setError(null);
        return true;
    }
}
