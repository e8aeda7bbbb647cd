/*
 * Shows a BoardView loaded with the "toc" section in a dialog that is the profile width wide and
 * full height. The board's callback dismisses the dialog. onDestroyView clears the board and drops
 * the reference, so each new view creation builds a fresh board.
 */
package flipboard.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import core.app.R
import core.util.ClipboardHelper
import flipboard.activities.FlipboardActivity
import flipboard.gui.board.BoardView
import flipboard.gui.dialog.FLDialogFragment

class ProfileDialogFragment : FLDialogFragment() {
    private var boardView: BoardView? = null

    override fun onDestroyView() {
        boardView?.clear()
        boardView = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // The window only exists once the dialog has started, so the width and height are applied
        // here rather than in onCreateView.
        dialog?.window?.setLayout(resources.getDimensionPixelSize(R.dimen.profile_width), ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val activity = ClipboardHelper.unwrapContext(inflater.context) as FlipboardActivity
        boardView = BoardView(activity) {
            dismiss()
        }

        boardView?.loadSection("toc")

        return boardView
    }
}
