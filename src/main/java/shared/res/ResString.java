package shared.res;

import flipboard.reader.R;

/** The app's string resources under the names this module reads. */
public final class ResString {
    public static final int reply_button = R.string.reply_button;
    public static final int reply_on_service_title = R.string.reply_on_service_title;
    public static final int reply_to_user_button_title = R.string.reply_to_user_button_title;
    public static final int write_a_caption_placeholder = R.string.write_a_caption_placeholder;

    private ResString() {
    }
}
