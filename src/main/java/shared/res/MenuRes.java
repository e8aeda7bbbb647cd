package shared.res;

import flipboard.reader.R;

/** The app's menu resources under the names this module reads. */
public final class MenuRes {
    public static final int requests_log = R.menu.requests_log;

    private MenuRes() {
    }
}
