package flipboard.app.widget;

/** A view that can scroll sideways, and can have that turned off. */
public interface HorizontalScrollable {
    boolean isScrollEnabled();
}
