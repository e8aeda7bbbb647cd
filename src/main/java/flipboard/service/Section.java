/*
 * Holds a feed's saved identity and settings, plus its loaded items and load state, which are
 * transient and so not part of its serialized form. A loader calls startLoad, then addItems for
 * each page of results, then finishLoad or failLoad. Each call updates the loading flags and
 * items, posts an ItemEvent on the item bus and, for the start and end of a load, notifies the
 * observers. The loadMore flag given to startLoad is kept in loadingMore, so every later event of
 * that load carries the same flag. addItems filters incoming items against this section's hidden
 * and read ids and the user's hidden items.
 */
package flipboard.service;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import base.toolbox.EventObserver;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.TocSection;
import flipboard.toolbox.EventBus;

/**
 * A feed the user can open: its identity and settings (saved with the user) and, while the app
 * runs, its loaded items. Loaders report through {@link #startLoad}, {@link #addItems},
 * {@link #finishLoad} and {@link #failLoad}, seen on {@link #getItemEventBus()} and by observers.
 */
public class Section {
    /**
     * startLoad sends IN_PROGRESS with Boolean.TRUE; finishLoad and failLoad both send END_UPDATE
     * with a null argument.
     */
    public enum Message { IN_PROGRESS, END_UPDATE }

    /** What happens to the items of a section. */
    public abstract static class ItemEvent {
        private final boolean loadMore;

        /**
         * Being private, this constructor lets only the event types nested in Section extend
         * ItemEvent.
         */
        private ItemEvent(boolean loadMore) {
            this.loadMore = loadMore;
        }

        /** True when the event belongs to loading a further page. */
        public boolean isLoadMore() {
            return loadMore;
        }

        public static final class LoadStarted extends ItemEvent {
            public LoadStarted(boolean loadMore) {
                super(loadMore);
            }
        }

        /**
         * Posted once for each item that addItems accepts, in the order of the incoming list.
         */
        public static final class ItemAdded extends ItemEvent {
            public final FeedItem item;

            public ItemAdded(FeedItem item, boolean loadMore) {
                super(loadMore);
                this.item = item;
            }
        }

        /**
         * Posted only by startLoad for a first-page load that found items already present, so its
         * flag is always false.
         */
        public static final class ItemsCleared extends ItemEvent {
            public ItemsCleared(boolean loadMore) {
                super(loadMore);
            }
        }

        /**
         * Posted by hideItem; it names no item, so a listener has to read getItems again to see
         * what is left.
         */
        public static final class ItemRemoved extends ItemEvent {
            public ItemRemoved() {
                super(false);
            }
        }

        public static final class LoadFinished extends ItemEvent {
            public LoadFinished(boolean loadMore) {
                super(loadMore);
            }
        }

        public static final class LoadFailed extends ItemEvent {
            public final String message;

            public LoadFailed(String message, boolean loadMore) {
                super(loadMore);
                this.message = message;
            }
        }
    }

    public static class AdMetricValues {
        public String follow;
        public String unfollow;
    }

    public static class Info {
        public List<FeedSectionLink> subsections = new ArrayList<>();
    }

    public String remoteid;
    public String title;
    public String description;
    /**
     * The constructor keeps this default when it is given a null service.
     */
    public String service = "flipboard";
    public String imageUrl;
    public String boardId;
    /** "magazine" for a magazine. */
    public String feedType;
    /** Set for the app's special feeds, e.g. "sharedWithYou", "flipsByFriends", "coverStories". */
    public String specialType;
    public boolean loginRequired;
    public AdMetricValues adMetricValues;
    public Info info = new Info();
    public long lastVisited;
    /**
     * Ids hidden in this section alone; hideItem adds to it and addItems skips these ids. Unlike
     * the item list, it is saved with the section.
     */
    public Set<String> hiddenItemIds = new HashSet<>();
    /**
     * addItems marks incoming items with these ids as read; markRead adds to it.
     */
    public Set<String> readItemIds = new HashSet<>();

    /**
     * A copy-on-write list, so findItemById and other loops can iterate while another thread adds
     * or removes items without a ConcurrentModificationException.
     */
    private transient List<FeedItem> items = new CopyOnWriteArrayList<>();
    /**
     * Set only by finishLoad; a failed load leaves the previous value.
     */
    private transient boolean endOfFeed;
    /** The content server's key of the next page of items; null before the first load and at the end. */
    public transient String nextPageKey;
    /**
     * True from startLoad until finishLoad or failLoad.
     */
    private transient boolean loading;
    /**
     * Remembered from startLoad, because addItems, finishLoad and failLoad take no loadMore
     * argument but still tag their events with it.
     */
    private transient boolean loadingMore;
    private transient String errorMessage;
    private transient EventBus<ItemEvent> itemEventBus = new EventBus<>();
    private transient List<EventObserver<Section, Message, Object>> observers = new CopyOnWriteArrayList<>();

    public Section() {
    }

    public Section(TocSection toc) {
        this(toc, toc.getTitle());
    }

    public Section(TocSection toc, String title) {
        // A section built from a TocSection gets no feed type and does not require login.
        this(toc.getRemoteid(), title, toc.service, toc.imageUrl, null, false);
        this.description = toc.getDescription();
        this.boardId = toc.getBoardId();
    }

    public Section(String remoteid, String title, String service, String imageUrl, String feedType, boolean loginRequired) {
        this.remoteid = remoteid;
        this.title = title;
        if (service != null) {
            this.service = service;
        }
        this.imageUrl = imageUrl;
        this.feedType = feedType;
        this.loginRequired = loginRequired;
    }

    public String getTitle() {
        return title;
    }

    public String getSectionId() {
        return remoteid;
    }

    public String getService() {
        return service;
    }

    public String getBoardId() {
        return boardId;
    }

    public Info getInfo() {
        return info;
    }

    /**
     * A null type gives false even when specialType is also null.
     */
    public boolean isSpecialSection(String type) {
        return type != null && type.equals(specialType);
    }

    public boolean isSpecialSection() {
        return specialType != null;
    }

    public boolean isMagazine() {
        return "magazine".equals(feedType);
    }

    public boolean hasHiddenItems() {
        return !hiddenItemIds.isEmpty();
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean matchesId(String id) {
        // Matches either id. For example, with remoteid "a" and boardId "b", both matchesId("a")
        // and matchesId("b") are true, and matchesId(null) is false.
        return id != null && (id.equals(remoteid) || id.equals(boardId));
    }

    public boolean isLoginRequired() {
        return loginRequired;
    }

    public AdMetricValues getAdMetricValues() {
        return adMetricValues;
    }

    /** Whether the user follows this section (it is in the user's section list). */
    public boolean isInSubscriptionList() {
        FlipboardManager manager = FlipboardManager.getInstance();
        // With no manager instance this gives false instead of throwing.
        return manager != null && manager.getUser().findSectionById(remoteid) != null;
    }

    /** A board of the user's (one they follow): its sheet and the hiding of its sources are offered. */
    public boolean isUsersBoard() {
        return boardId != null && isInSubscriptionList();
    }

    public boolean isFollowing() {
        return isInSubscriptionList();
    }

    public EventBus<ItemEvent> getItemEventBus() {
        return itemEventBus;
    }

    public void addObserver(EventObserver<Section, Message, Object> observer) {
        observers.add(observer);
    }

    public void removeObserver(EventObserver<Section, Message, Object> observer) {
        observers.remove(observer);
    }

    private void notifyObservers(Message message, Object arg) {
        // Iterates a snapshot of the copy-on-write list, so an observer may remove itself inside
        // onEvent without disturbing this loop.
        for (EventObserver<Section, Message, Object> observer : observers) {
            observer.onEvent(this, message, arg);
        }
    }

    /**
     * Returns the live list, not a copy; callers see later additions and removals.
     */
    public List<FeedItem> getItems() {
        return items;
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

    public boolean isEndOfFeed() {
        return endOfFeed;
    }

    public boolean isLoading() {
        return loading;
    }

    public FeedItem findItemById(String id) {
        // A null id returns null without scanning, and items whose id is null never match.
        if (id != null) {
            for (FeedItem item : items) {
                if (id.equals(item.getId())) {
                    return item;
                }
            }
        }
        return null;
    }

    public FeedItem getItem(String id) {
        return findItemById(id);
    }

    public boolean containsItem(FeedItem item) {
        // Counts an item as present by equality or by id, so a different object with the same id
        // is treated as a duplicate.
        return item != null && (items.contains(item) || findItemById(item.getId()) != null);
    }

    /** Marks the start of a load; a first-page load clears the old items and any error. */
    public void startLoad(boolean loadMore) {
        // The error is reset on every start, whether the load is for a first page or a further
        // one.
        loading = true;
        loadingMore = loadMore;
        errorMessage = null;
        // The start is announced before any clearing, so listeners receive LoadStarted before
        // ItemsCleared.
        itemEventBus.post(new ItemEvent.LoadStarted(loadMore));
        notifyObservers(Message.IN_PROGRESS, Boolean.TRUE);
        // Only a first-page load clears the list, and ItemsCleared is posted only when there was
        // something to clear.
        if (!loadMore && !items.isEmpty()) {
            items.clear();
            itemEventBus.post(new ItemEvent.ItemsCleared(false));
        }
    }

    /** Adds the items not hidden by the user and not already present. */
    public void addItems(List<FeedItem> newItems) {
        for (FeedItem item : newItems) {
            // An item is skipped if it is null, hidden here, hidden by the user, or already
            // present. Because containsItem checks the live list, a repeated item within the same
            // batch is also dropped.
            if (item != null && !hiddenItemIds.contains(item.getId()) && !isHiddenByUser(item) && !containsItem(item)) {
                // For example, an incoming item with id "x" is set read before it is added when
                // "x" is in readItemIds.
                if (item.getId() != null && readItemIds.contains(item.getId())) {
                    item.setRead(true);
                }
                items.add(item);
                // Uses the loadingMore left by the last startLoad; for a section that never
                // started a load this is false.
                itemEventBus.post(new ItemEvent.ItemAdded(item, loadingMore));
            }
        }
    }

    private static boolean isHiddenByUser(FeedItem item) {
        FlipboardManager manager = FlipboardManager.getInstance();
        // With no manager instance, no item counts as hidden by the user.
        return manager != null && manager.getUser().isItemHidden(item.getId());
    }

    /**
     * loadingMore is not reset here, so the finished event carries the flag of the load that just
     * ended.
     */
    public void finishLoad(boolean endOfFeed) {
        this.endOfFeed = endOfFeed;
        loading = false;
        itemEventBus.post(new ItemEvent.LoadFinished(loadingMore));
        notifyObservers(Message.END_UPDATE, null);
    }

    public void failLoad(String message) {
        // Leaves the items and endOfFeed as they were, so a failed further page keeps the pages
        // already shown.
        errorMessage = message;
        loading = false;
        itemEventBus.post(new ItemEvent.LoadFailed(message, loadingMore));
        notifyObservers(Message.END_UPDATE, null);
    }

    /** Removes a hidden item of this section and remembers it, so later loads leave it out. */
    public boolean hideItem(FeedItem item) {
        // The item is looked up by id, not by identity; if it is absent, nothing is recorded and
        // hiddenItemIds stays unchanged.
        FeedItem present = findItemById(item.getId());
        if (present == null) {
            return false;
        }
        items.remove(present);
        hiddenItemIds.add(item.getId());
        itemEventBus.post(new ItemEvent.ItemRemoved());
        return true;
    }

    public void markRead(FeedItem item) {
        item.setRead(true);
        // The read flag is always set, but only a non-null id is remembered for later loads.
        if (item.getId() != null) {
            readItemIds.add(item.getId());
        }
    }

    public void markVisited() {
        // Wall-clock time in milliseconds.
        lastVisited = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "Section[" + remoteid + ", " + title + "]";
    }
}
