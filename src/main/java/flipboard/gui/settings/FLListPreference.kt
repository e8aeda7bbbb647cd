/*
 * Swaps the stock list preference's row styling and picker dialog for app-specific ones. When the
 * row is bound, the title and summary take the app's default typeface, and the title may wrap to
 * two lines. When the dialog is requested, an FLAlertDialog single-choice list replaces the
 * framework dialog: it pre-checks the entry whose value matches the stored one and saves the
 * picked entry value once the change listener accepts it.
 */
package flipboard.gui.settings

import android.content.Context
import android.os.Bundle
import android.preference.ListPreference
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import flipboard.gui.dialog.FLAlertDialog
import flipboard.service.FlipboardManager

class FLListPreference : ListPreference {
    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    override fun onBindView(view: View) {
        super.onBindView(view)

        val title = view.findViewById(android.R.id.title) as TextView
        title.typeface = FlipboardManager.instance.defaultTypeface
        title.isSingleLine = false
        title.maxLines = 2

        val summary = view.findViewById(android.R.id.summary) as TextView
        summary.typeface = FlipboardManager.instance.defaultTypeface
    }

    override fun showDialog(state: Bundle?) {
        val values = entryValues
        // A null entryValues array or a stored value missing from it both give -1, so no row
        // starts checked.
        val checkedItem = values?.indexOf(value) ?: -1

        val builder = FLAlertDialog.Builder(context)
        builder.setTitle(title)
        builder.setIcon(dialogIcon)
        // items shown are the entries, the stored value comes from the entry values
        builder.setSingleChoiceItems(entries, checkedItem, { _, which ->
            if (which >= 0 && values != null) {
                val newValue = values[which].toString()
                if (callChangeListener(newValue)) {
                    setValue(newValue)
                }
            }
        })

        // A custom dialog view, when the preference supplies one, takes the place of the plain
        // dialog message.
        val view = onCreateDialogView()
        if (view != null) {
            onBindDialogView(view)
            builder.setView(view)
        } else {
            builder.setMessage(dialogMessage)
        }
        builder.show()
    }
}
