package flipboard.model;

/** A web page a service offers in its menu. */
public class WebLink {
    public String title;
    public String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
