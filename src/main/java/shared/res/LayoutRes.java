package shared.res;

import flipboard.reader.R;

/** The app's layout resources under the names this module reads. */
public final class LayoutRes {
    public static final int left_drawer_listview = R.layout.left_drawer_listview;
    public static final int settings_click_row = R.layout.settings_click_row;
    public static final int video_fragment = R.layout.video_fragment;

    private LayoutRes() {
    }
}
