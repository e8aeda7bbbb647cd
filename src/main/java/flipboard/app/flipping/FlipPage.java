package flipboard.app.flipping;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/** One page of a FlipView; holds the page's view as its only child. */
public class FlipPage extends FrameLayout {
    /** The adapter's object for this page, or null when not instantiated (or added with addPage). */
    public Object item;

    public FlipPage(Context context) {
        super(context);
    }

    public View getChild() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }
}
