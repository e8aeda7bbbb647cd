/*
 * Moves a reader document's url, title, author and content between Android components as a
 * Parcelable, rebuilt through CREATOR.
 */
package flipboard.model;

import android.os.Parcel;
import android.os.Parcelable;

/** An article reduced to readable HTML for the reader view. */
public class ReaderDocument implements Parcelable {
    public String url;
    public String title;
    public String author;
    public String content;

    public ReaderDocument() {
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them; adding or reordering a
     * field means changing both together, or values land in the wrong fields.
     */
    protected ReaderDocument(Parcel in) {
        url = in.readString();
        title = in.readString();
        author = in.readString();
        content = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        // Zero, since no file descriptors are written.
        return 0;
    }

    public static final Creator<ReaderDocument> CREATOR = new Creator<ReaderDocument>() {
        @Override
        public ReaderDocument createFromParcel(Parcel in) {
            return new ReaderDocument(in);
        }

        @Override
        public ReaderDocument[] newArray(int size) {
            return new ReaderDocument[size];
        }
    };
}
