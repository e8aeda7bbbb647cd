/*
 * Downloads an item's picture on an I/O thread into the app's external pictures folder and reports
 * the outcome with a toast on the main thread. saveImage picks the URL and schedules the work;
 * download fetches it through the app's HTTP client and writes the bytes to a file named after the
 * URL.
 */
package flipboard.util;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import core.app.R;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Request;
import okhttp3.Response;

/** Saves an item's image to the device's pictures. */
public final class MediaSaver {
    private static final FlipboardLog log = FlipboardLog.create("media-saver");

    private MediaSaver() {
    }

    public static void saveImage(Activity activity, FeedItem item, Section section) {
        // An item without an image falls back to its source URL.
        String url = item.image != null ? item.image.getBestUrl() : item.sourceURL;
        Single.fromCallable(() -> download(url, activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> android.widget.Toast.makeText(activity, R.string.image_saved, android.widget.Toast.LENGTH_SHORT).show(),
                        error -> {
                            log.error(error);
                            android.widget.Toast.makeText(activity, R.string.image_not_saved, android.widget.Toast.LENGTH_SHORT).show();
                        });
    }

    private static File download(String url, File dir) throws IOException {
        String name = Uri.parse(url).getLastPathSegment();
        // A URL whose path ends in photo.jpg saves as photo.jpg, and one with no path segment
        // saves as image; an existing file of that name is overwritten.
        File file = new File(dir, name != null ? name : "image");
        Request request = new Request.Builder().url(url).build();
        try (Response response = FlipboardManager.getInstance().getNetworkManager().getHttpClient().newCall(request).execute()) {
            // A failed status throws before the file is opened, so nothing is written and the
            // error toast shows.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(response.body().bytes());
            }
        }
        return file;
    }
}
