package flipboard.io;

import flipboard.model.RequestLogEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The app's requests in the order they finished; getEntries() is the live list. */
public class RequestLogStore {
    public static final RequestLogStore instance = new RequestLogStore();

    private final List<RequestLogEntry> entries = Collections.synchronizedList(new ArrayList<RequestLogEntry>());

    public List<RequestLogEntry> getEntries() {
        return entries;
    }

    public void add(RequestLogEntry entry) {
        entries.add(entry);
    }
}
