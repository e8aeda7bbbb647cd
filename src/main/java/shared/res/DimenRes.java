package shared.res;

import flipboard.reader.R;

/** The app's dimen resources under the names this module reads. */
public final class DimenRes {
    public static final int content_drawer_notification_avatar = R.dimen.content_drawer_notification_avatar;
    public static final int item_space = R.dimen.item_space;

    private DimenRes() {
    }
}
