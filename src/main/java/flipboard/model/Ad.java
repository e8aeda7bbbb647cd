package flipboard.model;

/** An ad placed on a page of the detail flip view. */
public class Ad {
    public int ad_id;
    public String ad_type;
    public int min_pages_before_shown;
    public int page;
    public FeedItem item;

    public int getPage() {
        return page;
    }
}
