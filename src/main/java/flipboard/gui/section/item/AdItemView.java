/*
 * Binds an ad into a page laid out from XML. bindAd loads the holder's asset image and, when the
 * ad's item has a source URL, opens that URL with an ACTION_VIEW intent on tap. setVideoInfo shows
 * the video badge only for an ad whose item is a video. bindItem writes the caption naming the
 * item, or the section when the item has no title.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.app.R;
import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.service.AdManager;
import flipboard.service.Section;
import flipboard.util.ImageLoader;

/** An ad page between an item's pages: the ad's image, opening the ad's address on tap. */
public class AdItemView extends LinearLayout {
    public AdItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindAd(Section section, AdManager.AdHolder holder) {
        ImageLoader.INSTANCE.with(getContext()).load(holder.asset.url).into((ImageView) findViewById(R.id.ad_image));
        FeedItem adItem = holder.ad.item;
        // Without an item or a URL, no click listener is set here, so a tap does nothing.
        if (adItem != null && adItem.sourceURL != null) {
            setOnClickListener(v -> getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adItem.sourceURL))));
        }
    }

    public void setVideoInfo(Ad ad) {
        findViewById(R.id.ad_video_badge).setVisibility(ad.item != null && ad.item.isVideo() ? VISIBLE : GONE);
    }

    /** Names the item the ad is shown in. */
    public void bindItem(Section section, FeedItem item) {
        // A null item, or an item without a title, falls back to the section's title.
        String title = item != null && item.getTitle() != null ? item.getTitle() : section.getTitle();
        ((TextView) findViewById(R.id.ad_caption)).setText(getResources().getString(R.string.ad_in_item_format, title));
    }
}
