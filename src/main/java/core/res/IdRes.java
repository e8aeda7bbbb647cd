package core.res;

import flipboard.reader.R;

/** The app's id resources under the names this module reads. */
public final class IdRes {
    public static final int menu_list_common = R.id.menu_list_common;
    public static final int menu_sign_out = R.id.menu_sign_out;
    public static final int toolbar = R.id.toolbar;

    private IdRes() {
    }
}
