package flipboard.model;

/** A link from an item to a section (its author, topic, franchise...). */
public class FeedSectionLink {
    public String remoteid;
    public String title;
    public String type;
}
