/*
 * Holds an image's URLs at several sizes with its caption, attribution, original pixel size and
 * display hints; getBestUrl chooses which URL to load.
 */
package flipboard.model;

/** An image in several sizes; the largest known URL is used to show it. */
public class Image {
    public String smallURL;
    public String mediumURL;
    public String largeURL;
    public String originalURL;
    public String xlargeURL;
    public String attribution;
    public int original_width;
    public int original_height;
    public String caption;
    public String hints;
    public String dominantColor;
    public boolean noCrop;

    public Image() {
    }

    /**
     * Arguments go to the fields in declaration order; originalWidth and originalHeight fill the
     * snake_case size fields.
     */
    public Image(String smallURL, String mediumURL, String largeURL, String originalURL, String xlargeURL, String attribution,
                 int originalWidth, int originalHeight, String caption, String hints, String dominantColor, boolean noCrop) {
        this.smallURL = smallURL;
        this.mediumURL = mediumURL;
        this.largeURL = largeURL;
        this.originalURL = originalURL;
        this.xlargeURL = xlargeURL;
        this.attribution = attribution;
        this.original_width = originalWidth;
        this.original_height = originalHeight;
        this.caption = caption;
        this.hints = hints;
        this.dominantColor = dominantColor;
        this.noCrop = noCrop;
    }

    /**
     * Returns the first non-null URL in the order originalURL, xlargeURL, largeURL, mediumURL,
     * smallURL: with only mediumURL and smallURL set it returns mediumURL, and with all five null
     * it returns null.
     */
    public String getBestUrl() {
        for (String url : new String[]{originalURL, xlargeURL, largeURL, mediumURL, smallURL}) {
            if (url != null) {
                return url;
            }
        }
        return null;
    }
}
