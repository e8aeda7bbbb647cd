/*
 * Holds the application's id resource values as constants under the same names, so this module's
 * code can refer to them without naming the application's R class; each field is assigned straight
 * from the matching R.id entry.
 */
package shared.res;

import flipboard.reader.R;

/** The app's id resources under the names this module reads. */
public final class IdRes {
    public static final int flipboard_api_requests = R.id.flipboard_api_requests;
    public static final int fragment_container = R.id.fragment_container;
    public static final int global_commentary_reply_to_thread_button_avatar = R.id.global_commentary_reply_to_thread_button_avatar;
    public static final int global_commentary_reply_to_thread_button_badge = R.id.global_commentary_reply_to_thread_button_badge;
    public static final int global_commentary_reply_to_thread_button_label = R.id.global_commentary_reply_to_thread_button_label;
    public static final int global_commentary_thread_overflow_count = R.id.global_commentary_thread_overflow_count;
    public static final int global_commentary_thread_overflow_view = R.id.global_commentary_thread_overflow_view;
    public static final int settings_click_row_footer = R.id.settings_click_row_footer;
    public static final int settings_click_row_text = R.id.settings_click_row_text;
    public static final int videoview_container = R.id.videoview_container;

    /**
     * The class only carries constants, so the private constructor leaves no way to create an
     * instance from outside.
     */
    private IdRes() {
    }
}
