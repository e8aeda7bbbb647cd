package shared.res;

import flipboard.reader.R;

/** The app's style resources under the names this module reads. */
public final class StyleRes {
    public static final int FloydTheme = R.style.FloydTheme;

    private StyleRes() {
    }
}
