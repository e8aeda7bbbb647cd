package flipboard.model;

import java.util.ArrayList;
import java.util.List;

/** A section as the content server lists it (a topic, a board...). */
public class TocSection {
    public String remoteid;
    public String title;
    public String description;
    public String boardId;
    public String imageUrl;
    public String service;
    public int version;
    /** A board's sources, and the remoteids of the sources it excludes. */
    public List<FeedSectionLink> sources = new ArrayList<>();
    public List<String> exclusions = new ArrayList<>();

    public String getRemoteid() {
        return remoteid;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getBoardId() {
        return boardId;
    }

    public int getVersion() {
        return version;
    }
}
