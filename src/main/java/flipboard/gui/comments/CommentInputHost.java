package flipboard.gui.comments;

import android.widget.MultiAutoCompleteTextView;

import flipboard.model.FeedItem;

/** The screen that holds the comment input: reply rows set the item replied to and focus the input. */
public interface CommentInputHost {
    void setReplyItem(FeedItem item);

    MultiAutoCompleteTextView getInputView();
}
