package flipboard.model;

/** The fields every item from the content server carries. */
public class ItemFromServer {
    public String id;
    public String type;
    public String service;
    public String contentService;
    public boolean canReply;
    public Article article;

    /** The readable article behind an item. */
    public static class Article {
        public String url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getService() {
        return service;
    }

    /** The service serving the content; the item's own service when not set. */
    public String getContentService() {
        return contentService != null ? contentService : service;
    }

    public boolean getCanReply() {
        return canReply;
    }

    public Article getArticle() {
        return article;
    }
}
