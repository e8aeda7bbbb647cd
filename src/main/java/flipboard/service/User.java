package flipboard.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.toolbox.EventBus;
import flipboard.toolbox.usage.UsageEvent;

/**
 * The app's user: followed sections, accounts, magazines, hidden items and the unread count.
 * Saved by {@link FlipboardManager#saveUserState()}; changes are posted on {@link #eventBus}.
 */
public class User {
    /** The one bus of service events (also {@link AccountManager#eventBus}). */
    public static final EventBus<ServiceEvent> eventBus = new EventBus<>();

    static final String COVER_STORIES_ID = "auth/flipboard/coverstories";

    /** Set once the user signed in; null for a logged-out user. */
    public String uid;
    List<Section> sections = new ArrayList<>();
    Map<String, Account> accounts = new LinkedHashMap<>();
    List<Magazine> magazines = new ArrayList<>();
    Set<String> hiddenItemIds = new HashSet<>();
    Map<String, String> hiddenItemTitles = new LinkedHashMap<>();
    int unreadCount;
    Section coverStories;
    /** Sections of one item each, for items opened outside the sections that list them (related items); never followed or saved. */
    private final transient Map<String, Section> itemSections = new HashMap<>();
    String expectedUrlDetails;
    long expectedUrlTime;

    /** Fills what an older or empty saved state lacks. */
    void afterLoad() {
        if (coverStories == null) {
            coverStories = new Section(COVER_STORIES_ID, "Cover Stories", "flipboard", null, null, false);
            coverStories.specialType = "coverStories";
        }
        if (magazines == null) {
            magazines = new ArrayList<>();
        }
    }

    public boolean isLoggedIn() {
        return uid != null;
    }

    /** True without a flipboard account. */
    public boolean isAnonymous() {
        return getAccount("flipboard") == null;
    }

    public String getUid() {
        return uid;
    }

    public Account getAccount(String service) {
        synchronized (accounts) {
            return accounts.get(service);
        }
    }

    public List<Account> getAccounts() {
        synchronized (accounts) {
            return new ArrayList<>(accounts.values());
        }
    }

    /** Adds or replaces the account of its service; a flipboard account signs the user in. */
    void putAccount(Account account) {
        synchronized (accounts) {
            accounts.put(account.service, account);
        }
        if ("flipboard".equals(account.service)) {
            uid = account.uid;
        }
    }

    Account removeAccount(String service) {
        synchronized (accounts) {
            return accounts.remove(service);
        }
    }

    /** The magazines others can see. */
    public List<Magazine> getMagazines() {
        List<Magazine> result = new ArrayList<>();
        for (Magazine magazine : magazines) {
            if (!magazine.isPrivate) {
                result.add(magazine);
            }
        }
        return result;
    }

    public List<Magazine> getAllMagazines() {
        return new ArrayList<>(magazines);
    }

    public void setMagazines(List<Magazine> magazines) {
        this.magazines = new ArrayList<>(magazines);
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
        FlipboardManager.getInstance().saveUserState();
        eventBus.post(new UnreadNotificationsUpdated(unreadCount));
    }

    public List<Section> getSections() {
        synchronized (sections) {
            return new ArrayList<>(sections);
        }
    }

    public Section getCoverStories() {
        return coverStories;
    }

    public boolean hasNoSections() {
        return getSections().isEmpty();
    }

    public Section findSectionById(String id) {
        if (coverStories != null && coverStories.matchesId(id)) {
            return coverStories;
        }
        for (Section section : getSections()) {
            if (section.matchesId(id)) {
                return section;
            }
        }
        return null;
    }

    /** The user's section with this id, else one the content server listed (the section manager's lookup). */
    public Section findSection(String id) {
        Section section = findSectionById(id);
        if (section == null) {
            section = itemSections.get(id);
        }
        return section != null ? section : flipboard.io.SectionFeedLoader.INSTANCE.findLoaded(id);
    }

    /** A section of the item's content service that holds only the item, found by {@link #findSection}. */
    public Section sectionOf(FeedItem item) {
        Section section = new Section("item/" + item.getId(), item.getTitle(), item.getContentService(), null, null, false);
        section.addItems(Collections.singletonList(item));
        itemSections.put(section.getSectionId(), section);
        return section;
    }

    public void addSection(Section section) {
        addSection(section, false, false, null, null, null);
    }

    public void addSection(Section section, boolean notify, boolean save, String navFrom, String adMetric, Ad ad) {
        addSection(section, -1, notify, save, navFrom);
    }

    /** Follows the section at the position (at the end when negative). */
    void addSection(Section section, int position, boolean notify, boolean save, String navFrom) {
        boolean added = false;
        synchronized (sections) {
            if (findSectionById(section.getSectionId()) == null) {
                sections.add(position < 0 || position > sections.size() ? sections.size() : position, section);
                added = true;
            }
        }
        if (added && navFrom != null) {
            UsageEvent.create(UsageEvent.EventAction.tap_action, UsageEvent.EventCategory.section)
                    .set(UsageEvent.CommonEventData.type, "follow")
                    .set(UsageEvent.CommonEventData.section_id, section.getSectionId())
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .submit();
        }
        if (notify) {
            eventBus.post(new FollowingChanged(section, true));
        }
        if (save) {
            FlipboardManager.getInstance().saveUserState();
        }
    }

    public void subscribe(Section section, boolean notify, boolean save, String navFrom, String adMetric, Ad ad, String feedId) {
        addSection(section, -1, notify, save, navFrom);
    }

    public void unsubscribe(Section section, boolean save, String navFrom, String adMetric, Ad ad) {
        boolean removed = false;
        synchronized (sections) {
            for (Section s : sections) {
                if (s.matchesId(section.getSectionId())) {
                    removed = sections.remove(s);
                    break;
                }
            }
        }
        if (removed) {
            UsageEvent.create(UsageEvent.EventAction.tap_action, UsageEvent.EventCategory.section)
                    .set(UsageEvent.CommonEventData.type, "unfollow")
                    .set(UsageEvent.CommonEventData.section_id, section.getSectionId())
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .submit();
            eventBus.post(new FollowingChanged(section, false));
            eventBus.post(new SectionUnfollowed(section));
        }
        if (save) {
            FlipboardManager.getInstance().saveUserState();
        }
    }

    /** Records that the user asked to unfollow (before confirming). */
    public void onUnfollowRequested(Section section) {
        UsageEvent.create(UsageEvent.EventAction.tap_action, UsageEvent.EventCategory.section)
                .set(UsageEvent.CommonEventData.type, "unfollow_requested")
                .set(UsageEvent.CommonEventData.section_id, section.getSectionId())
                .submit();
    }

    /** Hides the item in every section holding it (followed or listed by the server), now and in later loads. */
    public void hideItem(FeedItem item) {
        hiddenItemIds.add(item.getId());
        hiddenItemTitles.put(item.getId(), item.getTitle());
        for (Section section : getSections()) {
            section.hideItem(item);
        }
        for (Section section : flipboard.io.SectionFeedLoader.INSTANCE.getLoaded()) {
            section.hideItem(item);
        }
        if (coverStories != null) {
            coverStories.hideItem(item);
        }
        FlipboardManager.getInstance().saveUserState();
    }

    /** The hidden (muted) items: id to title, the title null when it had none. */
    public Map<String, String> getHiddenItems() {
        Map<String, String> result = new LinkedHashMap<>();
        for (String id : hiddenItemIds) {
            result.put(id, hiddenItemTitles.get(id));
        }
        return result;
    }

    /** Shows the item again wherever it was hidden. */
    public void unhideItem(String itemId) {
        hiddenItemIds.remove(itemId);
        hiddenItemTitles.remove(itemId);
        for (Section section : getSections()) {
            section.hiddenItemIds.remove(itemId);
        }
        if (coverStories != null) {
            coverStories.hiddenItemIds.remove(itemId);
        }
        FlipboardManager.getInstance().saveUserState();
    }

    public boolean isItemHidden(String itemId) {
        return hiddenItemIds.contains(itemId);
    }

    /** Remembers a link the user came in with, to explain on the home screen. */
    public void expectedUrlDetails(String details) {
        expectedUrlDetails = details;
        expectedUrlTime = details != null ? System.currentTimeMillis() : 0;
        FlipboardManager.getInstance().saveUserState();
    }

    /** True while a link remembered in the last day waits to be explained. */
    public boolean shouldShowExplainedUrlDialog(long now) {
        return expectedUrlDetails != null && now - expectedUrlTime < 24 * 60 * 60 * 1000L;
    }
}
