/*
 * Shows a reader-mode HTML page in a full-height bottom sheet over a DetailActivity, with a
 * toolbar for leaving reader mode, flipping and sharing. newInstance also puts the document and
 * HTML into the arguments, and onAttach copies them back into the fields. onCreateDialog then
 * inflates the layout, sizes it to the screen, keeps the sheet behavior, wires the toolbar and
 * loads the page, and onStart pins the sheet open. Link taps travel from ReaderWebViewClient into
 * openOriginalWebViewForLink, which hands the path to onClickLink. Each exit path sets
 * finishOnDismiss before dismissing, and onDestroyView reads that flag to decide whether the
 * activity also finishes.
 */
package flipboard.gui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import flipboard.activities.DetailActivity
import flipboard.activities.FlipboardActivity
import flipboard.gui.actionbar.FLToolbar
import flipboard.model.FeedItem
import flipboard.model.ReaderDocument
import flipboard.service.Section
import flipboard.util.ContentActions
import core.app.R
import core.util.ClipboardHelper

/**
 * The item, section and link callback live only in constructor fields, while the document and HTML
 * also go into arguments.
 */
class ReaderViewFragment(private var readerDocument: ReaderDocument,
                         private var readerHtmlFile: String,
                         private val item: FeedItem,
                         private val section: Section,
                         private val onClickLink: (String) -> Unit

) : BottomSheetDialogFragment() {
    /**
     * Assigned in onCreateDialog, which runs before onStart reads it.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<*>
    /**
     * True by default, so closing the sheet also closes the activity. Link taps, toolbar actions
     * and a recreated sheet set it to false before dismissing.
     */
    private var finishOnDismiss = true

    /** Used by the fragment manager to recreate the sheet; its item and link callback are gone, so onCreate closes it. */
    constructor() : this(ReaderDocument(), "", FeedItem(), Section(), {})

    companion object {

        // Lets Java callers use ReaderViewFragment.newInstance without going through Companion.
        @JvmStatic
        fun newInstance(readerDocument: ReaderDocument, readerHtmlFile: String, item: FeedItem, section: Section, onClickLink: (String) -> Unit): ReaderViewFragment {
            val fragment = ReaderViewFragment(readerDocument, readerHtmlFile, item, section, onClickLink)
            val args = Bundle()
            // These keys are read back in onAttach.
            args.putParcelable("reader_document", readerDocument)
            args.putString("reader_html", readerHtmlFile)
            fragment.arguments = args
            return fragment
        }
    }

    private fun openOriginalWebViewForLink(path: String) {
        // The flag is cleared before dismissing so onDestroyView keeps the activity open; empty
        // paths are ignored.
        if (!path.isNullOrEmpty()) {
            finishOnDismiss = false
            onClickLink(path)
            dismissSheet()
        }
    }

    private fun dismissSheet() {
        // Does nothing when no dialog has been created.
        dialog?.dismiss()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A saved state means the no-arg constructor rebuilt this fragment, so the sheet closes at
        // once and the activity stays.
        if (savedInstanceState != null) {
            finishOnDismiss = false
            dismiss()
        }
    }

    override fun onDestroyView() {
        // The cast requires the host to be a DetailActivity.
        if (finishOnDismiss) {
            (activity as DetailActivity).finish()
        }
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Expands the sheet on every start, including returns from the background.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}

            // Keeps the sheet fully expanded instead of letting it be dragged down
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_DRAGGING || newState == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                }
            }
        })
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast gives access to the sheet behavior; setContentView must come before the layout
        // and behavior setup that follows.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        val readerDialogView: View = View.inflate(requireContext(), R.layout.reader_view_bottomsheet, null)
        dialog.setContentView(readerDialogView)
        setupRootLayout(readerDialogView)
        setBottomSheetBehavior(dialog)
        setupToolbar(readerDialogView)
        setupPreview(readerDialogView)
        return dialog
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Replaces the constructor values with the argument copies, which after recreation are the
        // only document and HTML kept.
        arguments?.getParcelable<ReaderDocument>("reader_document")?.let {
            readerDocument = it
        }
        arguments?.getString("reader_html")?.let {
            readerHtmlFile = it
        }
    }

    private fun setBottomSheetBehavior(dialog: BottomSheetDialog) {
        bottomSheetBehavior = dialog.behavior
    }

    private fun setupToolbar(bottomSheetView: View) {
        val toolbar = bottomSheetView.findViewById<FLToolbar>(R.id.toolbar)
        toolbar.bindItem(section, item, true, false, item, "detail", false)

        val readerModeItem = toolbar.menu.findItem(R.id.menu_reader_view_mode)
        readerModeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        readerModeItem.isEnabled = true
        // Always shown, enabled and given the active icon, so it reads as the current mode and
        // acts as the exit control.
        readerModeItem.setIcon(R.drawable.ic_icon_reader_active)

        toolbar.setOnMenuItemClickListener { menuItem ->
            when {
                // Only closes the sheet, returning to the underlying detail screen.
                menuItem.itemId == R.id.menu_reader_view_mode -> {
                    finishOnDismiss = false
                    dismissSheet()
                }
                menuItem.itemId == R.id.menu_flip -> {
                    finishOnDismiss = false
                    dialog?.dismiss()
                    val flipboardActivity = activity as FlipboardActivity
                    // The caption comes from the author section link's title, else the topic
                    // link's, and is null when neither exists.
                    val caption = (item.authorSectionLink ?: item.topicSectionLink)?.title
                    ContentActions.openSectionFlip(flipboardActivity, null, section, item, "detail", caption)
                }
                menuItem.itemId == R.id.menu_share_system -> {
                    finishOnDismiss = false
                    dialog?.dismiss()
                    val flipboardActivity = activity as FlipboardActivity
                    ContentActions.shareItem(flipboardActivity, item, section, "detail")
                }
                else -> return@setOnMenuItemClickListener false
            }
            true
        }
    }

    private fun setupRootLayout(bottomSheetView: View) {
        val layout = bottomSheetView.findViewById<ConstraintLayout>(R.id.reader_view_root_layout)
        val layoutParams = layout.layoutParams
        // The sheet is sized to the full screen height, so when expanded it covers the screen.
        layoutParams.height = ClipboardHelper.getScreenHeight()
        layout.layoutParams = layoutParams
    }

    private fun setupPreview(bottomSheetView: View) {
        val previewWebView = bottomSheetView.findViewById<WebView>(R.id.reader_view_preview)
        previewWebView.webChromeClient = ReaderChromeClient()

        val previewWebSettings = previewWebView.settings
        // JavaScript is enabled for the reader page.
        previewWebSettings.javaScriptEnabled = true

        // The client gets the document and reports link taps through openOriginalWebViewForLink.
        previewWebView.webViewClient = ReaderWebViewClient(bottomSheetView.context, this::openOriginalWebViewForLink).apply {
            setDocument(readerDocument)
        }

        // readerHtmlFile is passed as the page markup itself, with empty base and history URLs.
        previewWebView.loadDataWithBaseURL("", readerHtmlFile, "text/html", "UTF-8", "")
    }
}
