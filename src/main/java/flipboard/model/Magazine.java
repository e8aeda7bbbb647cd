/*
 * Holds one magazine's remote id, title and privacy flag; only the id and title have getters.
 */
package flipboard.model;

/** A magazine the user made. */
public class Magazine {
    public String remoteid;
    public String title;
    public boolean isPrivate;

    public String getRemoteid() {
        return remoteid;
    }

    public String getTitle() {
        return title;
    }
}
