package flipboard.model;

import java.util.ArrayList;
import java.util.List;

/** One page of a service's section list; pageKey names the page. */
public class SectionListResult {
    public String pageKey;
    public List<SectionListItem> items;

    public List<ContentDrawerListItem> getItems() {
        return items != null ? new ArrayList<ContentDrawerListItem>(items) : null;
    }
}
