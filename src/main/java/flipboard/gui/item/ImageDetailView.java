/*
 * Shows one image full size on black, zoomable through ImageViewTouch, with an optional white
 * caption at the bottom. The second constructor works out the image address and the caption from a
 * feed item and passes them to the first.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.ImageLoader;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/** An image to pan and zoom, with its caption. */
public class ImageDetailView extends FrameLayout {
    private final ImageViewTouch imageView;

    public ImageDetailView(Activity activity, String url, String caption) {
        super(activity);
        setBackgroundColor(0xff000000);
        imageView = new ImageViewTouch(activity, null);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ImageLoader.INSTANCE.with(activity).load(url).into(imageView);
        // A null caption adds no caption view, so the image alone fills the frame.
        if (caption != null) {
            TextView captionView = new TextView(activity);
            captionView.setText(caption);
            captionView.setTextColor(0xffffffff);
            captionView.setPadding(24, 24, 24, 24);
            addView(captionView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    /** The item's image, captioned with its title (else the section's). */
    public ImageDetailView(Activity activity, Section section, FeedItem item) {
        // Uses the image's best URL and falls back to the item's source URL when the item has no
        // image.
        this(activity, item.image != null ? item.image.getBestUrl() : item.sourceURL,
                item.getTitle() != null ? item.getTitle() : section != null ? section.getTitle() : null);
    }

    /**
     * Single taps go to the touch view, which fills the whole frame.
     */
    public void setOnSingleTapListener(ImageViewTouch.OnImageViewTouchSingleTapListener listener) {
        imageView.setSingleTapListener(listener);
    }
}
