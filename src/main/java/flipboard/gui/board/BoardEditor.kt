/*
 * Runs the board-editing flows for a Section. The flows are an action sheet for editing title,
 * description or sources or for deleting the board, a curation bottom sheet, and an action sheet
 * that hides a franchise item. Each network step goes through the shared client and is wrapped
 * with api() and io(). Progress dialogs are dismissed in doFinally only while the activity is
 * resumed, and results are reported on the activity's bottom sheet. Editing first fetches board
 * info so the dialog can be prefilled and the update can send that info's version. Deleting
 * unfollows a favorite board before deleting it.
 */
package flipboard.gui.board

import android.text.InputType
import android.view.View
import androidx.fragment.app.DialogFragment
import com.flipboard.bottomsheet.BaseViewTransformer
import com.flipboard.bottomsheet.BottomSheetLayout
import com.rengwuxian.materialedittext.validation.METValidator
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.FLSnackbar
import flipboard.gui.ToastHelper
import flipboard.gui.dialog.DialogActionListener
import flipboard.gui.dialog.EditTextDialogFragment
import flipboard.gui.dialog.FLAlertDialogFragment
import flipboard.gui.dialog.FLProgressDialogFragment
import flipboard.gui.section.SectionReasonHelper
import flipboard.gui.section.SectionSourcesEditor
import flipboard.io.SectionFeedLoader
import flipboard.model.BoardsResponse
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.model.TocSection
import flipboard.service.AccountManager
import flipboard.service.BoardDeleted
import flipboard.service.BoardEdited
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SectionSaver
import core.util.ClipboardHelper
import core.util.StringFormatter as Format
import flipboard.toolbox.api
import flipboard.toolbox.getColorCompat
import flipboard.toolbox.io
import flipboard.toolbox.rx.ResultCallback
import flipboard.toolbox.usage.UsageEvent.EventDataType
import flipboard.toolbox.usage.UsageEvent.MethodEventData
import flipboard.util.ActionSheetBuilder
import flipboard.util.ViewContexts

/**
 * Shows a loading dialog, fetches the board's current info, then opens the title or description
 * editor prefilled from it. If the results list is empty, last() throws inside doOnNext, and
 * RxJava routes that to the doOnError below, which shows the edit error message.
 */
fun showEditBoardInfoDialog(flipboardActivity: FlipboardActivity, section: Section, isEditingTitle: Boolean, navMethod: MethodEventData, navFrom: String) {
    val loadingDialog = FLProgressDialogFragment()
    loadingDialog.setMessageRes(R.string.loading)
    loadingDialog.showInActivity(flipboardActivity, "edit_board")

    val sectionRequest = FlipboardManager.instance.networkManager.client.getBoardInfo(section.boardId).api()
    sectionRequest.io().doOnNext { boardsResponse ->
        val remoteSection = boardsResponse.results.last()
        val fragment = EditTextDialogFragment()
        if (isEditingTitle) {
            // Title mode uses capitalized words, no suggestions, one line and a 140-character cap,
            // matching the validator below.
            fragment.setInputTypeFlags(
                InputType.TYPE_TEXT_FLAG_CAP_WORDS or
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE or
                        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            )
            fragment.setMaxLength(140)
            fragment.setSingleLine(true)
            fragment.setText(remoteSection.getTitle())
            // Rejects empty text and text longer than 140 characters; showEditDialog checks this
            // validity before saving.
            fragment.validators.add(object : METValidator("") {
                override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean {
                    return !isEmpty && text.length <= 140
                }
            })
        } else {
            // Description mode adds no validator, so empty text is accepted and sent; the view is
            // limited to 8 lines.
            fragment.setInputTypeFlags(
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE
            )
            fragment.setMaxLines(8)
            fragment.setText(remoteSection.getDescription())
        }
        showEditDialog(fragment, flipboardActivity, section, remoteSection, isEditingTitle, navMethod, navFrom)
    }.doOnError {
        flipboardActivity.bottomSheet.showError(flipboardActivity.getString(R.string.edit_magazine_error_message))
    }.doFinally {
        // The progress dialog is dismissed only while the activity is resumed; otherwise it is
        // left as is.
        if (flipboardActivity.isResumed) {
            loadingDialog.dismiss()
        }
    }.subscribe(ResultCallback())
}

/**
 * Each item's lambda runs only when that row is tapped; tracking runs once when the sheet is
 * shown, not per tap.
 */
fun showSectionActionSheet(flipboardActivity: FlipboardActivity, section: Section, navMethod: MethodEventData, navFrom: String) {
    val actionSheetBuilder = ActionSheetBuilder.create(flipboardActivity)

    // Edit Title
    actionSheetBuilder.addItem(flipboardActivity.getString(R.string.magazine_editing_edit_title)) {
        showEditBoardInfoDialog(flipboardActivity, section, true, navMethod, navFrom)
    }

    // Edit Description
    actionSheetBuilder.addItem(flipboardActivity.getString(titleEditDescription)) {
        showEditBoardInfoDialog(flipboardActivity, section, false, navMethod, navFrom)
    }

    // Edit Sources
    actionSheetBuilder.addItem(flipboardActivity.getString(R.string.action_sheet_edit_sources)) {
        val sectionSourcesEditor = SectionSourcesEditor(flipboardActivity, section, navFrom)
        sectionSourcesEditor.show()
    }

    // Delete
    val deleteText = flipboardActivity.getString(R.string.action_sheet_delete_section)
    val deleteSubTextFormat = flipboardActivity.getString(R.string.action_sheet_delete_subtitle_format)
    // Fills the subtitle format with the section title, for example a format like "Deletes %s"
    // becomes "Deletes Travel".
    val deleteSubText = Format.format(deleteSubTextFormat, section.title)
    actionSheetBuilder.addItem(deleteText, deleteSubText, textColor = flipboardActivity.getColorCompat(R.color.gray_medium)) {
        showDeleteSectionDialog(section, flipboardActivity, section.boardId, navMethod, navFrom)
    }

    actionSheetBuilder.show()
    BoardTracker.track(navMethod, navFrom, section.info.subsections)
}

/**
 * The board-info fetch finishes asynchronously, so the dialog is shown only if the activity is
 * still resumed; otherwise the fetched data is dropped and nothing appears.
 */
private fun showEditDialog(fragment: EditTextDialogFragment, activity: FlipboardActivity, section: Section, remoteSection: TocSection, isEditingTitle: Boolean, navMethod: MethodEventData, navFrom: String) {
    if (activity.isResumed) {
        fragment.setTitleRes(if (isEditingTitle) R.string.edit_magazine_title else R.string.magazine_editing_edit_description)
        // Not cancelable, so the dialog closes only through its buttons.
        fragment.setCancelableFlag(false)
        fragment.setPositiveTextRes(R.string.ok_button)
        fragment.setNegativeTextRes(R.string.cancel_button)

        fragment.setListener(object : DialogActionListener() {
            override fun onPositiveClick(dialog: DialogFragment) {
                val edit = fragment.editText()
                // Whichever field is edited, the other is taken from remoteSection, so the update
                // always sends both title and description.
                if (edit != null) {
                    if (edit.isValid) {
                        if (isEditingTitle) {
                            saveBoardTitleAndDescription(activity, section, remoteSection, edit.getText().toString(), remoteSection.description, navMethod, navFrom)
                        } else {
                            saveBoardTitleAndDescription(activity, section, remoteSection, remoteSection.title, edit.getText().toString(), navMethod, navFrom)
                        }
                        dialog.dismiss()
                    } else {
                        // Invalid text keeps the dialog open and shakes the field instead of
                        // saving.
                        ClipboardHelper.shakeError(edit).start()
                    }
                }
            }

            override fun onNegativeClick(dialog: DialogFragment) {
                dialog.dismiss()
            }

            override fun onDismiss(dialog: DialogFragment) {
                // Runs on every dismissal, including after a save, so the keyboard never stays up.
                ClipboardHelper.hideKeyboard(activity)
            }
        })

        fragment.showInActivity(activity, "edit_dialog")
    }
}

/**
 * Sends the edit with the version read when the editor opened. Success logs result 1, posts
 * BoardEdited, shows a done message and saves the section; failure logs 0 and shows the error.
 */
private fun saveBoardTitleAndDescription(activity: FlipboardActivity, section: Section, remoteSection: TocSection, title: String?, description: String?, navMethod: MethodEventData, navFrom: String) {
    val loadingDialog = FLProgressDialogFragment().apply {
        setMessageRes(R.string.editing_magazine_progress_text)
        // Cancelling only closes the progress dialog; the update request stays subscribed and its
        // callbacks still run.
        setListener(object : DialogActionListener() {
            override fun onCancel(dialog: DialogFragment) {
                dialog.dismiss()
            }
        })
    }
    loadingDialog.showInActivity(activity, "edit_board_loading")

    val sectionRequest = FlipboardManager.instance.networkManager.client.updateBoardTitleAndDescription(remoteSection.getBoardId(), title, description, remoteSection.getVersion()).api()
    sectionRequest.io().doOnNext {
        log(section, EventDataType.edit_title_description, navMethod, navFrom, 1)
        AccountManager.eventBus.post(BoardEdited(FlipboardManager.instance.user, section))
        activity.bottomSheet.show(activity.getString(R.string.done_button))
        SectionSaver.save(section, true)
    }.doOnError {
        log(section, EventDataType.edit_title_description, navMethod, navFrom, 0)
        activity.bottomSheet.showError(activity.getString(R.string.edit_magazine_error_message))
    }.doFinally {
        if (activity.isResumed) {
            loadingDialog.dismiss()
        }
    }.subscribe(ResultCallback())
}

/**
 * Asks for confirmation, then on Delete shows a progress dialog and removes the board.
 * onFavoritesChanged defaults to a no-op and is called only on the favorite path.
 */
fun showDeleteSectionDialog(section: Section, activity: FlipboardActivity, boardId: String?, navMethod: MethodEventData, navFrom: String, onFavoritesChanged: (List<Section>) -> Unit = {}) {
    val dialog = FLAlertDialogFragment().apply {
        setTitle(activity.getString(R.string.delete_section_alert_title))
        setMessage(Format.format(activity.getString(R.string.delete_section_alert_message_format), section.title))
        setPositiveTextRes(R.string.delete_button)
        setNegativeTextRes(R.string.cancel_button)
        setListener(object : DialogActionListener() {
            override fun onPositiveClick(dialog: DialogFragment) {
                super.onPositiveClick(dialog)
                val loadingDialog = FLProgressDialogFragment().apply {
                    setMessageRes(R.string.loading)
                }
                loadingDialog.showInActivity(activity, "delete_board_loading")

                // A favorite is unfollowed first, and deletion starts only after the unfollow
                // succeeds. A non-favorite goes straight to deleteBoard, and no delete usage event
                // is logged on that path.
                if (SectionFeedLoader.isFavorite(section)) {
                    val unfollowRequest = SectionFeedLoader.removeFavorite(section, "profile").api()
                    ViewContexts.bindTo(unfollowRequest.io(), activity)
                            .doOnError {
                                log(section, EventDataType.delete, navMethod, navFrom, 0)
                                showError(activity)
                                // deleteBoard is never reached on this path, so the progress
                                // dialog is dismissed here.
                                if (activity.isResumed) {
                                    loadingDialog.dismiss()
                                }
                            }
                            .doOnNext { newFavoritesList ->
                                log(section, EventDataType.delete, navMethod, navFrom, 1)
                                // Hands the progress dialog to deleteBoard, which dismisses it
                                // when the delete finishes.
                                deleteBoard(boardId, activity, section, loadingDialog)
                                onFavoritesChanged(newFavoritesList)
                            }.subscribe(ResultCallback())
                } else {
                    deleteBoard(boardId, activity, section, loadingDialog)
                }
            }
        })
    }

    dialog.showInActivity(activity, "delete_board")
}

/**
 * A response with success false is handled like a network error. Only a successful delete
 * unsubscribes the user from the section and posts BoardDeleted.
 */
private fun deleteBoard(boardId: String?, activity: FlipboardActivity, section: Section, loadingDialog: FLProgressDialogFragment) {
    val sectionRequest = FlipboardManager.instance.networkManager.client.deleteBoard(boardId).api()
    sectionRequest.io().doOnNext {
        if (it.success) {
            FlipboardManager.instance.user.unsubscribe(section, true, null, null, null)
            AccountManager.eventBus.post(BoardDeleted(FlipboardManager.instance.user, section))
        } else {
            showError(activity)
        }
    }.doOnError {
        showError(activity)
    }.doFinally {
        if (activity.isResumed) {
            loadingDialog.dismiss()
        }
    }.subscribe(ResultCallback())
}

/**
 * Dismisses any open sheet before building a CurationStep and showing its view.
 */
fun showSectionBottomSheet(activity: FlipboardActivity, section: Section, navMethod: MethodEventData, navFrom: String, onSheetDismissedCallback: () -> Unit = {}) {
    activity.bottomSheetLayout.dismissSheet()
    val curationStep = CurationStep(section, activity, activity.bottomSheetLayout, navMethod, navFrom, onSheetDismissedCallback)
    val button = curationStep.actionButton()

    // The sheet peeks at two thirds of the layout height, for example 1200 px tall gives 800 px.
    activity.bottomSheetLayout.setPeekSheetTranslation(activity.bottomSheetLayout.height * 2f / 3f)
    activity.bottomSheetLayout.showWithSheetView(curationStep.sheetView(), object : BaseViewTransformer() {
        override fun transformView(totalTranslation: Float, translation: Float, progress: Float, parent: BottomSheetLayout, sheet: View?) {
            // Keeps the action button's bottom edge on the sheet's top. With totalTranslation 800
            // and a 120 px button, y becomes 680.
            button.y = totalTranslation - button.height
        }
    })
    BoardTracker.track(navMethod, navFrom, section.info.subsections)
}

/**
 * Hide shown Franchise article.
 *
 * @param franchiseTitle the title to show in action sheet text.
 */
fun hideFranchise(activity: FlipboardActivity, section: Section, item: FeedItem, featureSectionLink: FeedSectionLink, franchiseTitle: String) {
    val actionSheetBuilder = ActionSheetBuilder.create(activity)
    // A header is set only when the item has a reason and the reason text is not blank.
    if (item.hasReason()) {
        val reason = SectionReasonHelper.reasonText(activity, item, section, "franchise_opt_out")
        if (reason != null && !reason.isBlank()) {
            actionSheetBuilder.setHeader(reason)
        }
    }

    // Hide Article
    val hideFromThisTopic = Format.format(activity.resources.getString(R.string.hide_franchise_title_format), franchiseTitle)

    // Tapping the row only shows a snackbar. No request is sent unless its OK button is pressed.
    actionSheetBuilder.addItem(hideFromThisTopic) {
        val title = activity.resources.getString(R.string.franchise_hidden_success_title)
        val message = Format.format(
                activity.resources.getString(R.string.franchise_hidden_success_subtitle_format),
                franchiseTitle, section.title)
        val snackBar = FLSnackbar.create(activity, title, message)
        snackBar.setPositiveButton(R.string.ok_button) {
            // Add the franchise exclusion to the curated section's feed
            val flipboardManager = FlipboardManager.instance
            val sectionRequest = flipboardManager.networkManager.client.getBoardInfo(section.boardId)
                    .api()
            // Chains the two calls. The exclusion is posted with the version from the fetched
            // board info, or with 0 when the results list is empty.
            val remoteCall = sectionRequest.flatMap { response ->
                val remoteSection = response.results.lastOrNull()
                val remoteVersion = if (remoteSection != null) remoteSection.getVersion() else 0
                flipboardManager.networkManager.client.updateBoardAddExclusion(section.boardId, featureSectionLink.remoteid, remoteVersion)
            }

            // On success the item is also hidden locally for the user; on error a toast shows the
            // string below.
            remoteCall.io().doOnNext { response: BoardsResponse? ->
                flipboardManager.user.hideItem(item)
            }.doOnError { ToastHelper(activity).showError(activity.getString(R.string.compose_url_shorten_error))
            }.subscribe(ResultCallback())
        }
        // The undo button gets no action, so choosing it sends nothing.
        snackBar.setNegativeButton(R.string.undo_button)
        snackBar.show()
    }

    actionSheetBuilder.show()
}
