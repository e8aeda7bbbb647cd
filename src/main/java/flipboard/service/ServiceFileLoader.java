/*
 * Reads an asset file into memory on a single background thread that all loaders share, then
 * reports the bytes or the failure to each listener. The constructor only records the path and the
 * first listener; nothing is read until start is called. Listeners are called on that background
 * thread, in the order they were added.
 */
package flipboard.service;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Reads one of the app's asset files off the main thread and hands it to its listeners. */
public class ServiceFileLoader {
    public interface FileLoadListener {
        void onLoaded(String path, byte[] buffer, boolean fromCache) throws IOException;

        void onLoadFailed(String path);
    }

    /**
     * A single thread shared by all loaders, so loads run one at a time in the order start was
     * called.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Context context;
    private final String path;
    /**
     * A copy-on-write list, so removeListener from another thread does not disturb the loop that
     * is notifying listeners.
     */
    private final List<FileLoadListener> listeners = new CopyOnWriteArrayList<>();

    public ServiceFileLoader(Context context, String path, FileLoadListener listener) {
        this.context = context;
        this.path = path;
        listeners.add(listener);
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public ServiceFileLoader start() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
        return this;
    }

    /** A listener that throws IOException on the data is told the load failed. */
    void load() {
        byte[] data;
        try {
            data = read(context, path);
        } catch (IOException e) {
            for (FileLoadListener listener : listeners) {
                listener.onLoadFailed(path);
            }
            return;
        }
        // An IOException from one listener is reported only to that listener, and the remaining
        // listeners still receive the data. fromCache is always false here.
        for (FileLoadListener listener : listeners) {
            try {
                listener.onLoaded(path, data, false);
            } catch (IOException e) {
                listener.onLoadFailed(path);
            }
        }
    }

    public void removeListener(FileLoadListener listener) {
        listeners.remove(listener);
    }

    static byte[] read(Context context, String path) throws IOException {
        // The try-with-resources closes the asset stream even when reading fails.
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Copies the file in chunks of 8192 bytes until read returns -1 at the end of the
            // stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
