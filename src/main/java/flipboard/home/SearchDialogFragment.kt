/*
 * Shows search in a dialog that is as wide as the tablet right-drawer row and full height. A
 * SearchPresenter is built in onCreateView and its view is returned. onViewCreated then gives it a
 * null query, and dismissing the dialog closes it, so these steps follow the order of the fragment
 * lifecycle.
 */
package flipboard.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import core.app.R
import core.util.ClipboardHelper
import flipboard.activities.FlipboardActivity
import flipboard.gui.discovery.SearchPresenter
import flipboard.gui.dialog.FLDialogFragment
import android.content.DialogInterface

class SearchDialogFragment : FLDialogFragment() {
    lateinit var presenter: SearchPresenter

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(resources.getDimensionPixelSize(R.dimen.content_drawer_right_row_width_tablet), ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val activity = ClipboardHelper.unwrapContext(inflater.context) as FlipboardActivity
        presenter = SearchPresenter(activity, container)
        return presenter.view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // presenter is lateinit, so this read needs onCreateView to have run before the dialog is
        // dismissed.
        presenter.close()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.setQuery(null)
    }
}
