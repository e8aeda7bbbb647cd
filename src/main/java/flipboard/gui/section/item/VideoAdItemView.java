/*
 * Plays an item's source URL in a VideoView as soon as bindItem runs, under a caption naming the
 * item or, when it has no title, its section. Playback stops when the view leaves the window.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import core.app.R;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/** A video ad page: the ad's video plays when shown. */
public class VideoAdItemView extends LinearLayout {
    public VideoAdItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindItem(Section section, FeedItem item) {
        ((TextView) findViewById(R.id.video_ad_caption)).setText(getResources().getString(R.string.ad_in_item_format,
                item.getTitle() != null ? item.getTitle() : section.getTitle()));
        VideoView video = findViewById(R.id.video_ad_view);
        // The item's sourceURL is parsed as the video address, and playback starts right away,
        // before the page is necessarily on screen.
        video.setVideoURI(Uri.parse(item.sourceURL));
        video.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        ((VideoView) findViewById(R.id.video_ad_view)).stopPlayback();
        super.onDetachedFromWindow();
    }
}
