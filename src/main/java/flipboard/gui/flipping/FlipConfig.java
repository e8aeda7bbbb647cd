package flipboard.gui.flipping;

import flipboard.flip.FlipView;

/** Settings of a FlipView. */
public class FlipConfig {
    public final FlipView.Orientation orientation;
    /** Shortest drag, in dp, that turns a page. */
    public final int minimumFlipDistanceDp;

    public FlipConfig(FlipView.Orientation orientation, int minimumFlipDistanceDp) {
        this.orientation = orientation;
        this.minimumFlipDistanceDp = minimumFlipDistanceDp;
    }

    public static FlipConfig getDefault() {
        return new FlipConfig(FlipView.Orientation.HORIZONTAL, 48);
    }
}
