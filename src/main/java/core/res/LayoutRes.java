package core.res;

import flipboard.reader.R;

/** The app's layout resources under the names this module reads. */
public final class LayoutRes {
    public static final int content_drawer_menu = R.layout.content_drawer_menu;
    public static final int left_drawer_listview = R.layout.left_drawer_listview;

    private LayoutRes() {
    }
}
