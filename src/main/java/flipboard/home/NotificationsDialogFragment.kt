/*
 * Shows the notifications list in a dialog. onCreateView wraps the hosting FlipboardActivity and
 * the model in a NotificationsPresenter and returns its view, so callers should assign the model
 * before showing the fragment.
 */
package flipboard.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import core.util.ClipboardHelper
import flipboard.activities.FlipboardActivity
import flipboard.gui.dialog.FLDialogFragment
import flipboard.gui.feedentry.NotificationsPresenter

class NotificationsDialogFragment : FLDialogFragment() {
    lateinit var presenter: NotificationsPresenter
    /**
     * Assigned before the fragment is shown. A fragment that the system recreates takes its
     * activity's model in onCreateView.
     */
    lateinit var model: NotificationsPresenter.ViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val activity = ClipboardHelper.unwrapContext(inflater.context) as FlipboardActivity
        // When the fragment is recreated, the model is unset, so the activity's model is used; the
        // cast needs that model to implement NotificationsPresenter.ViewModel, as TocModel does.
        if (!::model.isInitialized) model = activity.createViewModel() as NotificationsPresenter.ViewModel
        presenter = NotificationsPresenter(activity, model, inSectionNavDrawer = true)
        presenter.setQuery(null)
        return presenter.view
    }
}
