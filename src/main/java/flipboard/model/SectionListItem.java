package flipboard.model;

import java.util.ArrayList;
import java.util.List;

/** An entry of a service's section list: a feed to open or a folder of entries. */
public class SectionListItem extends ContentDrawerListItemBase {
    public String type;
    public String pageKey;
    public String service;
    public String remoteid;
    public List<SectionListItem> children;

    public String getService() {
        return service;
    }

    public List<ContentDrawerListItem> getChildren() {
        return children != null ? new ArrayList<ContentDrawerListItem>(children) : new ArrayList<ContentDrawerListItem>();
    }
}
