/*
 * Fills child views from the layout with a feed item: setItem sets the title, attaches playback
 * controls and starts the video from the item's source URL. Playback stops when the view leaves
 * the window.
 */
package flipboard.gui.item;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import core.app.R;
import flipboard.model.FeedItem;

/** A video item: its title over the playing video, with playback controls. */
public class VideoDetailView extends LinearLayout {
    /**
     * Children are looked up by id, so the layout that inflates this view must contain them before
     * setItem runs.
     */
    public VideoDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItem(FeedItem item) {
        ((TextView) findViewById(R.id.detail_video_title)).setText(item.getTitle());
        VideoView video = findViewById(R.id.detail_video_view);
        video.setMediaController(new MediaController(getContext()));
        video.setVideoURI(Uri.parse(item.sourceURL));
        video.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        ((VideoView) findViewById(R.id.detail_video_view)).stopPlayback();
        super.onDetachedFromWindow();
    }
}
