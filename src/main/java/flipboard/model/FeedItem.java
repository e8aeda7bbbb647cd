/*
 * Holds one feed entry with its text, links, image, nested items and comments, plus a few
 * client-side fields. The type inherited from ItemFromServer drives the is-checks, each a plain
 * string comparison. getItems and getComments return an empty list instead of null, so callers can
 * iterate without checks.
 */
package flipboard.model;

import java.util.ArrayList;
import java.util.List;

import flipboard.service.AdManager;

/** An item of a section's feed (article, image, video, album, ad...). */
public class FeedItem extends ItemFromServer {
    public String title;
    public String authorDisplayName;
    public String sourceURL;
    public String sourceMagazineURL;
    public String reason;
    public Image image;
    public List<FeedItem> items;
    /**
     * Starts true, so an item counts as readable unless it is set otherwise.
     */
    public boolean canRead = true;
    public boolean read;
    public boolean meteringEnabled;
    public boolean amp;
    public boolean fullBleed;
    public FeedItem refersTo;
    public FeedSectionLink authorSectionLink;
    public FeedSectionLink topicSectionLink;
    /**
     * transient keeps the ad holder, which is set on the client, out of serialized forms of the
     * item.
     */
    public transient AdManager.AdHolder adHolder;
    public List<Comment> comments;

    public FeedItem() {
    }

    public FeedItem(String type) {
        this.type = type;
    }

    public String socialServiceName() {
        return service;
    }

    public String getAuthorDisplayName() {
        return authorDisplayName;
    }

    public String getTitle() {
        return title;
    }

    public List<FeedItem> getItems() {
        // A new empty list is returned when items is null, so adding to it does not change the
        // item.
        return items != null ? items : new ArrayList<FeedItem>();
    }

    public List<Comment> getComments() {
        return comments != null ? comments : new ArrayList<Comment>();
    }

    public boolean isAlbum() {
        // The constant comes first, so a null type gives false instead of throwing; the other type
        // checks follow the same pattern.
        return "album".equals(type);
    }

    public boolean isPost() {
        return "post".equals(type);
    }

    public boolean isImage() {
        return "image".equals(type);
    }

    public boolean isVideo() {
        return "video".equals(type);
    }

    public boolean isAMP() {
        return amp;
    }

    public boolean isMraidFullBleed() {
        // True only for an mraid item marked full bleed; every other type ignores the flag.
        return "mraid".equals(type) && fullBleed;
    }

    public boolean isVideoAd() {
        return "videoAd".equals(type);
    }

    public void setAdHolder(AdManager.AdHolder adHolder) {
        this.adHolder = adHolder;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setSourceURL(String sourceURL) {
        this.sourceURL = sourceURL;
    }

    public boolean getCanRead() {
        return canRead;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean getMeteringEnabled() {
        return meteringEnabled;
    }

    /** The item this one refers to (e.g. the article of a status post), else itself. */
    public ItemFromServer getPrimaryItem() {
        // The fallback to this keeps the result non-null for callers.
        return refersTo != null ? refersTo : this;
    }

    public String getSourceMagazineURL() {
        return sourceMagazineURL;
    }

    public boolean hasReason() {
        // An empty reason counts as none, so SectionReasonHelper gives null for both a null and an
        // empty reason.
        return reason != null && !reason.isEmpty();
    }
}
