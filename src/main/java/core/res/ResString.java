/*
 * Copies fifteen string resource ids into public static final int fields, each taken from the
 * field of the same name in flipboard.reader.R, so callers reach them as ResString fields.
 */
package core.res;

import flipboard.reader.R;

/** The app's string resources under the names this module reads. */
public final class ResString {
    public static final int add_account_section_title = R.string.add_account_section_title;
    public static final int cancel_button = R.string.cancel_button;
    public static final int confirm_remove_gr_msg = R.string.confirm_remove_gr_msg;
    public static final int confirm_remove_gr_title = R.string.confirm_remove_gr_title;
    public static final int confirm_sign_out_msg_flipboard = R.string.confirm_sign_out_msg_flipboard;
    public static final int confirm_sign_out_msg_format = R.string.confirm_sign_out_msg_format;
    public static final int confirm_sign_out_title_format = R.string.confirm_sign_out_title_format;
    public static final int create_account_from_social_network_by_continuing = R.string.create_account_from_social_network_by_continuing;
    public static final int network_not_available = R.string.network_not_available;
    public static final int no_items = R.string.no_items;
    public static final int not_now_button = R.string.not_now_button;
    public static final int ok_button = R.string.ok_button;
    public static final int remove_button = R.string.remove_button;
    public static final int sign_out = R.string.sign_out;
    public static final int your_accounts = R.string.your_accounts;

    /**
     * The private constructor leaves the class with no instances, so it serves only as a holder of
     * these constants.
     */
    private ResString() {
    }
}
