/*
 * Binds the row that opens the comment input. The constructor loads the avatar of the "flipboard"
 * account once. bind sets the label, the tweet badge and a click handler for the given item. A
 * click stores the item on the CommentInputHost as the reply target, focuses the host's input view
 * and asks the input method to show the keyboard. Position 0 labels a new top-level comment, and
 * every other position labels a first-level reply to the item.
 */
package flipboard.gui.comments.reply;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.MultiAutoCompleteTextView;

import androidx.recyclerview.widget.RecyclerView;

import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.gui.comments.CommentInputHost;
import flipboard.gui.section.AttributionBadgeView;
import flipboard.gui.section.SectionAvatarHelper;
import flipboard.model.FeedItem;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;

import shared.res.DimenRes;
import shared.res.IdRes;
import shared.res.ResString;
import core.util.StringFormatter;

public class ReplyButtonHolder extends RecyclerView.ViewHolder {
    private AttributionBadgeView badgeView;
    private FLTextView labelView;

    public ReplyButtonHolder(final Context context, View itemView) {
        super(itemView);
        FLMediaView avatarView = (FLMediaView) itemView.findViewById(IdRes.global_commentary_reply_to_thread_button_avatar);
        badgeView = (AttributionBadgeView) itemView.findViewById(IdRes.global_commentary_reply_to_thread_button_badge);
        labelView = (FLTextView) itemView.findViewById(IdRes.global_commentary_reply_to_thread_button_label);

        Resources resources = itemView.getResources();
        int size = resources.getDimensionPixelSize(DimenRes.content_drawer_notification_avatar);
        Account account = FlipboardManager.getInstance().getUser().getAccount("flipboard");
        // Without a "flipboard" account, loadAvatar is still called, with a null name and a null
        // icon.
        if (account != null) {
            SectionAvatarHelper.loadAvatar(context, account.getName(), account.getIcon(), avatarView, size, 0);
        } else {
            SectionAvatarHelper.loadAvatar(context, null, null, avatarView, size, 0);
        }
    }

    public void bind(final FeedItem item, final CommentInputHost host, int position, boolean isReplyToUser) {

        if (position == 0) {
            //first item is to create a top-level comment

            String service = item.socialServiceName();
            // At position 0 the item is read without a null check, so it must be non-null here;
            // only the service "twitter" gets the service-specific label.
            if (service != null && service.equals("twitter")) {
                String reply_to_twitter = itemView.getContext().getString(ResString.reply_on_service_title);

                // Upper-cases the first letter and lower-cases the rest, so "twitter" becomes
                // "Twitter" before it is formatted into the title.
                service = service.substring(0, 1).toUpperCase() + service.substring(1).toLowerCase();
                labelView.setText(StringFormatter.format(reply_to_twitter, service));
            } else {
                //Default label
                labelView.setText(ResString.write_a_caption_placeholder);
            }
        } else {
            //all other items are 1st level replies
            if (isReplyToUser || item == null || TextUtils.isEmpty(item.getAuthorDisplayName())) {
                // The generic reply label is used when replying to a user, when the item is null,
                // or when the author name is null or empty; otherwise the author name is formatted
                // into the title.
                labelView.setText(ResString.reply_button);
            } else {
                String replyUser = itemView.getContext().getString(ResString.reply_to_user_button_title);
                labelView.setText(StringFormatter.format(replyUser, item.getAuthorDisplayName()));
            }
        }

        // Each bind sets a new listener, replacing the one from the row's previous bind, so a
        // click always uses the latest item and host.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reply target is stored on the host before focus moves to its input view.
                host.setReplyItem(item);
                MultiAutoCompleteTextView editText = host.getInputView();
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) itemView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        // Show the tweet attribution badge for Twitter items
        if (item != null && "twitter".equals(item.getService())) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setAttribution(AttributionBadgeView.BadgeStyle.TWEET);
        } else {
            badgeView.setVisibility(View.GONE);
        }

    }
}
