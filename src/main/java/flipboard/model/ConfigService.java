package flipboard.model;

import java.util.List;

/** A service the app can sign in to, as services.json describes it. */
public class ConfigService extends ContentDrawerListItemBase {
    public String id;
    public String name;
    public boolean showSignIn;
    public boolean metered;
    public String subscribeWebLink;
    public List<WebLink> webLinks;

    public String getName() {
        return name != null ? name : id;
    }

    @Override
    public String getTitle() {
        return title != null ? title : getName();
    }

    /** A copy to decorate for one list row. */
    public ConfigService copy() {
        ConfigService copy = new ConfigService();
        copy.id = id;
        copy.name = name;
        copy.showSignIn = showSignIn;
        copy.metered = metered;
        copy.subscribeWebLink = subscribeWebLink;
        copy.webLinks = webLinks;
        copy.title = title;
        copy.description = description;
        copy.icon = icon;
        copy.clipRound = clipRound;
        return copy;
    }
}
