package flipboard.util;

/** Callbacks of a detail page to its screen. */
public final class DetailPageHelper {
    private DetailPageHelper() {
    }

    public interface Listener {
        /** The page's content has loaded. */
        void onPageReady();

        /** The page's toolbar is in place and wants the screen's actions. */
        void onToolbarRequested();
    }
}
