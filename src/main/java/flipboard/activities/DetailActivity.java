/*
 * Shows one feed item full screen. onCreate reads the intent extras and saved state, then picks
 * one page: a RoadBlock paywall, an image, a web page, a video, a multi-page FlipmagDetailView, or
 * a loading placeholder while the section is fetched. A magazine page is placed inside a FlipView;
 * every other page is set as the content directly. For the magazine, FlipEventBus events drive ad
 * pacing. setupAdManager creates the AdManager on a computation thread under adLock, and both the
 * ad-received callback and idle flips run tryInsertAdPage on the main thread, which splices ad
 * pages into the magazine and records them in adsByPage. Touch handling adds pinch-to-close on
 * tablets and swipe-to-close for briefing launches, while finish, onPause and onDestroy report
 * time spent, flip count and pages since the last ad.
 */
package flipboard.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import base.R;
import base.engagement.EngagementTracker;
import core.json.JsonUtil;
import flipboard.toolkit.AndroidUtil;
import base.toolbox.EventObserver;
import base.toolbox.rx.LifecycleBinder;
import flipboard.toolbox.rx.ResultCallback;
import base.toolbox.rx.ValueHolder;
import base.usage.UsageEvents;
import flipboard.app.flipping.DetailPage;
import flipboard.app.flipping.FlipEventBus;
import flipboard.app.flipping.FlipPage;
import flipboard.flip.FlipView;
import flipboard.app.flipping.SimpleDetailPage;
import flipboard.gui.FLWebView;
import flipboard.gui.RoadBlock;
import flipboard.gui.SocialBarTablet;
import flipboard.gui.ToastHelper;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.flipping.FlipConfig;
import flipboard.gui.item.FlipmagDetailView;
import flipboard.gui.item.ImageDetailView;
import flipboard.gui.item.RelatedItemsPage;
import flipboard.gui.item.VideoDetailView;
import flipboard.gui.item.WebDetailView;
import flipboard.gui.section.DetailTimeEvent;
import flipboard.gui.section.ItemPicker;
import flipboard.gui.section.SectionEvents;
import flipboard.gui.section.SectionPlaceholderView;
import flipboard.gui.section.item.AdItemView;
import flipboard.gui.section.item.VideoAdItemView;
import flipboard.model.Ad;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.model.ItemFromServer;
import flipboard.service.AdManager;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardUrlHandler;
import flipboard.service.ItemHelper;
import flipboard.service.Section;
import flipboard.service.SectionFetcher;
import flipboard.util.DetailPageHelper;
import flipboard.util.Downloader;
import flipboard.util.ErrorReporter;
import flipboard.util.IntentFactory;
import flipboard.util.FlipboardLog;
import flipboard.util.MediaSaver;
import flipboard.util.MeteredView;
import flipboard.util.MeteringHelper;
import flipboard.util.SocialActions;
import flipboard.util.ThreadChecks;
import flipboard.util.UsageSession;
import flipboard.util.VideoLauncher;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DetailActivity extends ItemActivity {
    private static final FlipboardLog log = FlipboardLog.create("detail-tab");

    /**
     * Navigation source read from the "flipboard_nav_from" extra; it is passed on to usage events,
     * social actions and the toolbar.
     */
    String navFrom;
    /**
     * Section shown as the origin button when launched by sstream. It is looked up in the user's
     * sections and created and added when absent; it falls back to this.section when no origin id
     * is given.
     */
    private Section originSection;
    private String originButtonTitle;
    /**
     * Y position of the last ACTION_DOWN, which handleBriefingSwipe compares with later events.
     */
    private float touchStartY;
    /**
     * Set in onCreate from 14dp (down) and 120dp (up), so closing by swiping up from the last page
     * needs a much longer travel than swiping down from the first.
     */
    private float swipeDownDistance;
    private float swipeUpDistance;
    /**
     * Set only from the "detail_image_url" extra. When it is set and there is no feedItem, the
     * toolbar gets a save-image menu entry.
     */
    String imageUrl;
    /**
     * Set by createDetailPage when it builds a FlipmagDetailView. It decides the orientation rule,
     * whether a FlipView is used, and whether briefing swipes are checked.
     */
    private boolean isFlipmag;
    /**
     * When true, finish() swaps the exit animation for a fade. It is set for image pages and for a
     * pinch close.
     */
    private boolean fadeOnFinish;

    // for ads
    AdManager adManager;
    /**
     * Ad pacing counter carried into the activity through the "pages_since_last_ad" extra and back
     * out through the result in finish(). It is refreshed from adManager each time a page is
     * reported as shown.
     */
    int pagesSinceLastAd;

    private WebDetailView webDetailView;
    FlipView flipView;
    /**
     * The page built in onCreate, used by back handling and briefing swipes; showDetailPage does
     * not update it.
     */
    private DetailPage currentDetailView;
    /**
     * Finger spread in pixels when the pinch started; 0 means no pinch is being tracked.
     */
    private double pinchStartDistance;
    /**
     * True when the page is set as content without a FlipView. Pinch-to-close only runs when this
     * is false.
     */
    private boolean isSingleView;
    /**
     * Item resolved from the section by id, or restored from saved JSON. Ads, sharing, tracking
     * and the visible-items list use this rather than feedItem.
     */
    FeedItem currentItem;
    /**
     * Highest pointer count seen since the last ACTION_DOWN, so a gesture that ever used three
     * fingers cannot close the view.
     */
    private int maxPointerCount;
    /**
     * resumeTime is the elapsedRealtime at the last onResume; timeSpent sums each resume-to-pause
     * interval until trackItemViewed reports it and resets it.
     */
    private long resumeTime;
    private long timeSpent;
    /**
     * meteringEnabled needs the item's service to match the section; meteringForItem also accepts
     * a signed-in user on a metered service. Either one makes onPause close the activity when a
     * RoadBlock is showing.
     */
    private boolean meteringEnabled;
    private boolean meteringForItem;
    /**
     * True while the item is expected to arrive from a section fetch. This lets onCreate continue
     * without a detail page.
     */
    boolean sectionFetchNew;
    SectionPlaceholderView sectionView;
    /**
     * Set once a related-items page has been appended after the magazine. From then on,
     * tryInsertAdPage only places downloaded ads at pages below the magazine's page count.
     */
    boolean hasRelatedItems;
    private boolean launchedBySStream;
    /**
     * Both are reported by trackItemViewed and then reset to false and 1, so a fresh view starts
     * with one flip counted.
     */
    boolean reachedLastPage = false;
    int flipCount = 1;
    private boolean openedFromBriefing = false;
    /**
     * Guards creation and replacement of adManager. setupAdManager runs on computation threads
     * from onCreate, onResume and flip events, and those calls can overlap.
     */
    private final Object adLock = new Object();

    /**
     * Gives the AdManager the flipView's current size, or (0, 0) while there is no flipView.
     */
    private final AdManager.SizeProvider adSizeProvider = new AdManager.SizeProvider() {
        @Override
        public Point getSize() {
            Point point = new Point();
            FlipView flipView = DetailActivity.this.flipView;
            if (flipView != null) {
                point.set(flipView.getWidth(), flipView.getHeight());
            }
            return point;
        }
    };
    /**
     * Ads keyed by the magazine page they were placed on. SparseArray keeps its keys in ascending
     * order, so keyAt(size() - 1) in tryInsertAdPage is the highest page that holds an ad.
     */
    SparseArray<Ad> adsByPage = new SparseArray<>();
    /**
     * Passed to every AdManager.create call. The holder is only logged: tryInsertAdPage then asks
     * the AdManager for the current page's ad on its own, so an ad that arrives mid-flip is picked
     * up later by the FLIPS_IDLE path.
     */
    private Function1<AdManager.AdHolder, Object> adReceivedCallback = new Function1<AdManager.AdHolder, Object>() {
        @Override
        public Object invoke(AdManager.AdHolder holder) {
            AdManager.log.info("AD_RECEIVED callback with offset %s", holder.ad.min_pages_before_shown);
            // UI changes are posted to the main thread
            FlipboardManager.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    DetailActivity.this.tryInsertAdPage();
                }
            });
            return null;
        }
    };

    /**
     * Returns null when there is no flipView or the current index is not below the page count. For
     * example, an empty FlipView has index 0 and 0 pages.
     */
    private View getCurrentPageView() {
        if (flipView != null && flipView.getCurrentViewIndex() < flipView.getNumberOfPages()) {
            return flipView.getPageView(flipView.getCurrentViewIndex());
        }
        return null;
    }

    /**
     * Used when the item is not yet in the section. It attaches an observer, starts a fetch and
     * returns a loading placeholder. On each END_UPDATE the observer looks the item up by itemId.
     * If found, the real page is built and shown on the main thread, or the album screen opens and
     * the activity finishes. If not, it re-registers and fetches again after 50 ms while the
     * section has items, is not at end of feed and fewer than 40 updates were seen; otherwise the
     * placeholder shows no content.
     */
    private DetailPage createSectionLoadingPage() {
        section.addObserver(new EventObserver<Section, Section.Message, Object>() {
            // Kept on this one observer instance, which is re-added for each retry, so the count
            // spans retries. With attempts checked after incrementing, there are at most 39
            // re-fetches after the first one.
            int attempts;

            @Override
            public void onEvent(Section sender, Section.Message message, Object arg) {
                switch (message) {
                    case END_UPDATE:
                        {
                            this.attempts++;
                            // Removed first so that only the retry branch below keeps listening.
                            // Otherwise every later section update would repeat this lookup.
                            DetailActivity.this.section.removeObserver(this);
                            sectionFetchNew = false;
                            if (section.hasItems()) {
                                feedItem = section.findItemById(itemId);
                                feedItem = ItemHelper.normalize(feedItem);
                                FeedItem loadedItem = feedItem;
                                if (loadedItem != null) {
                                    currentItem = loadedItem;
                                    // Nothing is posted once finishing has begun. The posted
                                    // runnable checks again because finishing can start before it
                                    // runs.
                                    if (isFinishing()) {
                                        break;
                                    }
                                    DetailActivity.this.appManager.postToMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!DetailActivity.this.isFinishing()) {
                                                // Albums are not shown here: the album screen is
                                                // opened and this activity finishes.
                                                if (DetailActivity.this.feedItem.isAlbum()) {
                                                    SocialActions.openAlbum(feedItem, DetailActivity.this, navFrom);
                                                    DetailActivity.this.finish();
                                                } else {
                                                    DetailPage page = createDetailPage(feedItem);
                                                    // The orientation is applied again here because
                                                    // isFlipmag is only known after createDetailPage has
                                                    // run for the fetched item.
                                                    DetailActivity.this.applyRequestedOrientation();
                                                    DetailActivity.this.showDetailPage(page);
                                                }
                                            }
                                        }
                                    });
                                }
                            } else {
                                FlipboardLog.main.warning("Section has no items in detailview");
                            }
                            if (feedItem == null) {
                                // keep fetching until the section delivers the item
                                if (section.hasItems() && this.attempts < 40
                                        && !DetailActivity.this.section.isEndOfFeed()) {
                                    sectionFetchNew = true;
                                    section.addObserver(this);
                                    // The observer is re-added before the delayed fetch starts so
                                    // that fetch's END_UPDATE reaches it. With 39 retries at 50 ms
                                    // each, giving up takes at least 1950 ms plus the fetch times.
                                    DetailActivity.this.appManager.runDelayed(50L, new Runnable() {
                                        @Override
                                        public void run() {
                                            SectionFetcher.fetch(DetailActivity.this.section);
                                        }
                                    });
                                    break;
                                }
                                FlipboardLog.main.warning("DetailView is null after section load, showing no-content view instead");
                                // When the item never arrives, the placeholder switches to its
                                // no-content state unless the activity is already finishing.
                                if (DetailActivity.this.isFinishing()) {
                                    break;
                                }
                                DetailActivity.this.appManager.postToMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SectionPlaceholderView sectionView = DetailActivity.this.sectionView;
                                        if (sectionView != null) {
                                            sectionView.showNoContent();
                                        }
                                    }
                                });
                            }
                            break;
                        }
                    case IN_PROGRESS:
                        DetailActivity.this.appManager.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only a Boolean.TRUE argument shows loading; null or false leaves
                                // the placeholder unchanged.
                                boolean loading = Boolean.TRUE.equals(arg);
                                SectionPlaceholderView sectionView = DetailActivity.this.sectionView;
                                if (sectionView != null && loading) {
                                    sectionView.showLoading();
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });
        // The fetch starts after the observer is attached, so its first END_UPDATE cannot be
        // missed.
        SectionFetcher.fetch(section, false);
        (sectionView = new SectionPlaceholderView(this, section, navFrom, false)).showLoading();
        // onCreate sets this placeholder as the content directly, since a loading page counts as a
        // single view.
        return new SimpleDetailPage(sectionView);
    }

    /**
     * Only called from onCreate when a FlipView is used. That happens only for a magazine page, so
     * the current page's child can be cast to FlipmagDetailView. Related items are loaded against
     * that magazine's page-load observable.
     */
    private void loadRelatedItems() {
        FlipmagDetailView flipmagView = (FlipmagDetailView) flipView.getCurrentView().getChild();
        FlipboardManager.getInstance().getRelatedItemsService().loadRelatedItems(currentItem, flipmagView.getPageLoadObservable())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<FeedItem>() {
            @Override
            public void accept(FeedItem item) {
                List<FeedItem> items = item.getItems();
                List<FeedItem> list = new ArrayList<>();
                FlipboardManager.getInstance().getUser();
                // One featured item found among the items (with 20 as the argument) takes the
                // first slot, leaving 4 slots. Without it, 5 posts can be taken.
                FeedItem featuredItem = ItemPicker.findFeaturedItem(items, 20);
                int remaining;
                if (featuredItem != null) {
                    list.add(featuredItem);
                    remaining = 4;
                } else {
                    remaining = 5;
                }
                for (FeedItem relatedItem : items) {
                    if (remaining <= 0) {
                        break;
                    }
                    // Skips the featured item itself, non-posts, untitled posts and anything
                    // already in this section.
                    if (relatedItem != featuredItem && relatedItem.isPost() && !TextUtils.isEmpty(relatedItem.getTitle())
                            && !DetailActivity.this.section.containsItem(relatedItem)) {
                        list.add(relatedItem);
                        remaining--;
                    }
                }
                // The page is added only when at least 3 items qualify. For example, a featured
                // item plus 2 posts gives 3 and adds the page; no featured item and 2 posts gives
                // 2 and adds nothing.
                if (list.size() >= 3) {
                    RelatedItemsPage relatedPage = RelatedItemsPage.create(DetailActivity.this, item.getTitle(), list,
                            DetailActivity.this.section, DetailActivity.this.currentItem, DetailActivity.this.navFrom);
                    // The related page goes after the magazine page in the FlipView. The magazine
                    // view is then told to recompute its page count.
                    DetailActivity.this.flipView.addPage(relatedPage, null);
                    View currentChild = DetailActivity.this.flipView.getCurrentView().getChild();
                    if (currentChild instanceof FlipmagDetailView) {
                        ((FlipmagDetailView) currentChild).invalidatePageCount();
                    }
                    DetailActivity.this.hasRelatedItems = true;
                }
            }
        }).compose(LifecycleBinder.bind(this)).subscribe(new ResultCallback());
    }

    /**
     * Both callbacks act on host, which is this activity at every call here. onPageReady sets up
     * the social bar or toolbar for the current web page and refreshes the toolbar menu.
     * onToolbarRequested attaches the web view to the activity's toolbar.
     */
    private DetailPageHelper.Listener createWebDetailListener(DetailActivity host) {
        return new DetailPageHelper.Listener() {
            @Override
            public void onPageReady() {
                DetailActivity.setupSocialControls(host.webDetailView, host.currentItem, host);
                DetailActivity.refreshToolbar(host.webDetailView);
            }

            @Override
            public void onToolbarRequested() {
                ((FLToolbar) host.findViewById(R.id.toolbar)).attachWebDetailView(host.webDetailView,
                        DetailActivity.this.section, "detail");
            }
        };
    }

    /**
     * overridePendingTransition is called after finish() to replace the exit animation: it slides
     * out to the bottom when toBottom is true, otherwise to the top.
     */
    private void finishWithSlide(boolean toBottom) {
        finish();
        if (toBottom) {
            overridePendingTransition(R.anim.stay, R.anim.slide_out_to_bottom);
        } else {
            overridePendingTransition(R.anim.stay, R.anim.slide_out_to_top);
        }
    }

    @Override
    protected void applyRequestedOrientation() {
        if (isFlipmag) {
            // Flipmag content on this one manufacturer and model is forced to portrait.
            // Non-flipmag content uses the user's orientation preference.
            if (Build.MANUFACTURER.toLowerCase().contains("amazon") && Build.MODEL.toLowerCase().equals("kftt")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                super.applyRequestedOrientation();
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    /**
     * Must run on the main thread; the ad callback posts it there and the flip pipeline switches
     * to the main thread before calling it. On a magazine page it asks AdManager for an ad at the
     * current page. Ads with an asset are downloaded first and inserted on completion. Ads without
     * an asset are inserted only as a ready full-bleed view. When AdManager has no ad, a pending
     * video ad may be placed on the next page.
     */
    void tryInsertAdPage() {
        ThreadChecks.assertOnMainThread("tryInsertAdPage");
        // Nothing is inserted while a flip is running; the FLIPS_IDLE subscription calls this
        // again once flips stop.
        if (flipView.getRunningFlips() != 0) {
            return;
        }
        View child = flipView.getCurrentView().getChild();
        if (child instanceof FlipmagDetailView) {
            FlipmagDetailView flipmag = (FlipmagDetailView) child;
            int currentPage = flipmag.getCurrentPage();
            AdManager.AdHolder holder = adManager.getAdForPage(currentPage, null, ItemHelper.getAdTargeting(currentItem));
            if (holder != null) {
                int adPage = holder.ad.getPage();
                if (holder.asset != null) {
                    int pageCount = flipmag.getPageCount();
                    // Without related items any ad page is accepted. With them, only pages below
                    // the magazine's count are: with 10 pages, page 9 is used and page 10 is
                    // skipped.
                    if (!hasRelatedItems || adPage < pageCount) {
                        String url = holder.asset.url;
                        (url != null
                                ? Downloader.download(url).observeOn(AndroidSchedulers.mainThread()).compose(LifecycleBinder.bind(this))
                                .doOnNext(new Consumer<ValueHolder<Pair<byte[], String>>>() {
                            @Override
                            public void accept(ValueHolder<Pair<byte[], String>> result) {
                                // A null download result becomes an error, so onError discards the
                                // ad instead of inserting it.
                                if (result.get() == null) {
                                    throw new RuntimeException("unsuccessful download of ad");
                                }
                            }
                        }) : Observable.<ValueHolder<Pair<byte[], String>>>empty()).subscribe(new ResultCallback<ValueHolder<Pair<byte[], String>>>() {
                            @Override
                            public void onComplete() {
                                // The ad is recorded before insertion, so later onPageShown calls
                                // for that page pass it to AdManager.
                                DetailActivity.this.adsByPage.put(adPage, holder.ad);
                                AdItemView view = (AdItemView) View.inflate(DetailActivity.this, R.layout.item_ad, null);
                                view.bindAd(DetailActivity.this.section, holder);
                                view.setVideoInfo(holder.ad);
                                view.bindItem(DetailActivity.this.section, DetailActivity.this.currentItem);
                                flipmag.insertPage(adPage, view);
                            }

                            @Override
                            public void onError(Throwable error) {
                                AdManager.log.error(error);
                                // On any download error the ad is logged and discarded for its
                                // page, and no page is inserted.
                                DetailActivity.this.adManager.discardAd(adPage, true, null);
                            }
                        });
                    }
                } else {
                    FeedItem item = holder.ad.item;
                    // An ad with no asset is inserted only when its item is a full-bleed MRAID
                    // item and the holder already has a view; other such ads are dropped without a
                    // log.
                    if (item != null && holder.view != null && item.isMraidFullBleed()) {
                        adsByPage.put(adPage, holder.ad);
                        flipmag.insertPage(adPage, holder.view);
                    }
                }
            } else {
                Ad videoAd = adManager.pendingVideoAd;
                if (videoAd != null) {
                    int lastAdPage;
                    // With no ads placed yet, lastAdPage is 0. The first video ad then needs
                    // min_pages_before_shown pages from the start: for example, min 3 at current
                    // page 2 gives nextPage 3 and max(3, 3) = 3, so it is inserted.
                    if (adsByPage.size() > 0) {
                        lastAdPage = adsByPage.keyAt(adsByPage.size() - 1);
                    } else {
                        lastAdPage = 0;
                    }
                    int nextPage = flipmag.getCurrentPage() + 1;
                    int videoAdPage = Math.max(lastAdPage + videoAd.min_pages_before_shown, nextPage);
                    // Only a slot equal to the next page is accepted. videoAdPage is at least nextPage, so
                    // this holds only when the pacing gap has already passed. Example: last ad on
                    // page 2, min_pages_before_shown 4, current page 5 gives nextPage 6 and max(6,
                    // 6) = 6, so the ad is inserted. At current page 3, max(6, 4) = 6 is more than
                    // 4, so the ad stays pending.
                    if (videoAdPage < flipmag.getPageCount() && videoAdPage <= nextPage) {
                        FeedItem item = videoAd.item;
                        // A pending ad whose item is missing or is not a video ad stays pending
                        // without being inserted.
                        if (item != null && item.isVideoAd()) {
                            adsByPage.put(videoAdPage, videoAd);
                            VideoAdItemView videoAdView = (VideoAdItemView) LayoutInflater.from(this)
                                    .inflate(R.layout.item_video_ad, flipmag, false);
                            videoAdView.bindItem(section, videoAd.item);
                            flipmag.insertPage(videoAdPage, videoAdView);
                            // Cleared only after a successful insert, so a rejected slot leaves
                            // the ad pending for the next idle flip.
                            adManager.pendingVideoAd = null;
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean isTablet = FlipboardManager.getInstance().isTablet();
        if (isTablet && !isSingleView) {
            // ACTION_DOWN resets the peak pointer count for the new gesture. Later events only
            // raise it, so a three-finger gesture can never count as the close pinch.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                maxPointerCount = event.getPointerCount();
            } else {
                maxPointerCount = Math.max(event.getPointerCount(), maxPointerCount);
            }
            int action = event.getAction();
            // a two-finger pinch that does not spread closes the detail view
            if (event.getPointerCount() == 2) {
                float dx = Math.abs(event.getX(0) - event.getX(1));
                float dy = Math.abs(event.getY(0) - event.getY(1));
                double distance = Math.sqrt(Math.pow(dx, 2.0) + Math.pow(dy, 2.0));
                ViewGroup group = (ViewGroup) getContentRoot();
                // Without a content child nothing can be scaled. The event returns false here and
                // is not dispatched to any view.
                if (group == null || group.getChildCount() == 0) {
                    return false;
                }
                View content = group.getChildAt(0);
                if (pinchStartDistance > 0.0) {
                    // Scale is the spread over the start spread, capped at 1. Closing from 400px
                    // to 200px gives 0.5, while spreading to 600px stays at 1.
                    float scale = Math.min(1.0F, (float) (distance / pinchStartDistance));
                    content.setScaleX(scale);
                    content.setScaleY(scale);
                }
                // 261 is ACTION_POINTER_DOWN for the second pointer. Either one records the pinch
                // start distance.
                if (action == MotionEvent.ACTION_DOWN || action == 261) {
                    this.pinchStartDistance = distance;
                }
                // The mask also matches ACTION_POINTER_UP for any pointer index.
                if (action == MotionEvent.ACTION_UP || (action & MotionEvent.ACTION_POINTER_UP) == MotionEvent.ACTION_POINTER_UP) {
                    if (pinchStartDistance > 0.0 && distance <= pinchStartDistance * 1.1 && maxPointerCount == 2) {
                        // finishOnClose chooses a fading finish; otherwise exitToHome is used and
                        // the activity is not finished here.
                        if (finishOnClose) {
                            fadeOnFinish = true;
                            finish();
                        } else {
                            exitToHome();
                        }
                        return true;
                    }
                    // Any release that does not close clears the start distance, so scaling stops
                    // until a new ACTION_DOWN or second pointer-down records one.
                    this.pinchStartDistance = 0.0;
                }
            }
        } else {
            // On phones and single views, swipe-back is turned off while the web view is scrolled
            // sideways with at most one finger down; any other state turns it back on.
            WebDetailView webView = webDetailView;
            if (webView != null) {
                swipeBackEnabled = !(webView.getWebView() != null && webView.getWebView().getScrollX() != 0
                        && event.getPointerCount() <= 1);
            }
        }
        handleBriefingSwipe(event);
        // An IllegalArgumentException from normal dispatch is logged and the event is reported as
        // not handled instead of propagating.
        try {
            return super.dispatchTouchEvent(event);
        } catch (IllegalArgumentException e) {
            FlipboardLog.main.error(e);
            return false;
        }
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        if (section != null) {
            long accumulated = accumulatedTime;
            long total = activeStartTime > 0L ? accumulated + (System.currentTimeMillis() - activeStartTime) : accumulated;
            SectionEvents.timeSpent.post(new DetailTimeEvent(section.getSectionId(), total));
        }
        intent.putExtra("pages_since_last_ad", pagesSinceLastAd);
        setResult(3, intent);
        super.finish();
        // The fade replaces the exit animation only when requested, and it must follow
        // super.finish().
        if (fadeOnFinish) {
            overridePendingTransition(0, R.anim.fade_out);
        }
    }

    @Override
    public void onBackPressed() {
        if (isSingleView && currentDetailView != null && currentDetailView.getView() instanceof WebDetailView) {
            if (((WebDetailView) this.currentDetailView.getView()).goBack()) {
                return;
            }
        } else if (getCurrentPageView() instanceof WebDetailView && ((WebDetailView) getCurrentPageView()).goBack()) {
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // The fragment is found from the last back-stack entry's id. A null fragment skips
            // removal and falls through to the default back handling.
            FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1);
            Fragment fragment = getSupportFragmentManager().findFragmentById(entry.getId());
            if (fragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(fragment);
                transaction.commit();
                getSupportFragmentManager().popBackStack();
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Always goes home, unlike the pinch close, which finishes instead when finishOnClose is set.
     */
    public void onCloseCornerPressed(View view) {
        exitToHome();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateForConfiguration();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // super.onCreate may already have finished the activity; nothing else is set up then.
        if (isFinishing()) {
            return;
        }
        Bundle extras = getIntent().getExtras();
        // Without a section and with at most one extra, there is nothing to show.
        if (this.section == null && (extras == null || extras.size() <= 1)) {
            FlipboardLog.main.info("exiting, no section present");
            finish();
            return;
        }
        // Off Wi-Fi with the mobile data setting "disabled", an error toast is shown and the
        // activity closes before any page is built.
        if (!FlipboardManager.getInstance().getNetworkManager().isConnectedToWifi()) {
            String mobileDataSetting = FlipboardManager.getInstance().getNetworkManager().getMobileDataSetting();
            if (mobileDataSetting != null && mobileDataSetting.equals("disabled")) {
                ToastHelper.showError(this, getResources().getString(R.string.network_not_available));
                finish();
                return;
            }
        }
        setDetailMode(true);
        openedFromBriefing = getIntent().getBooleanExtra("opened_from_briefing", openedFromBriefing);
        swipeDownDistance = AndroidUtil.dpToPx(this, 14.0F);
        swipeUpDistance = AndroidUtil.dpToPx(this, 120.0F);
        // Continues ad pacing from the count the caller passed; a missing key gives 0.
        pagesSinceLastAd = extras.getInt("pages_since_last_ad");
        boolean openedFromWidget = extras.getBoolean("extra_opened_from_widget", false);
        // A widget launch turns finishOnClose off, so close actions go home instead of just
        // finishing.
        finishOnClose &= !openedFromWidget;
        ItemFromServer initialItem = this.feedItem;
        // For example, an item whose service differs from the section's, opened by a signed-in
        // user on a metered service, gets meteringForItem true but meteringEnabled false.
        if (initialItem != null) {
            int sameService;
            if (initialItem.getContentService() != null
                    && this.feedItem.getContentService().equals(this.section.getService())) {
                sameService = 1;
            } else {
                sameService = 0;
            }
            meteringEnabled = this.feedItem.getMeteringEnabled() && sameService != 0;
            meteringForItem = this.feedItem.getMeteringEnabled() && (sameService != 0
                    || FlipboardManager.getInstance().isSignedIn()
                    && FlipboardManager.getInstance().isMeteredService(this.feedItem.getContentService()));
        }
        String currentItemId;
        // The saved item id wins over the intent's, so a recreated activity restores the item
        // shown last.
        if (bundle != null && bundle.containsKey("extra_current_item")) {
            currentItemId = bundle.getString("extra_current_item");
        } else {
            currentItemId = extras.getString("extra_current_item");
        }
        if (section != null) {
            currentItem = ItemHelper.normalize(section.findItemById(currentItemId));
            // When the section no longer holds the item, it is rebuilt from the saved JSON and
            // added back so later lookups by id find it.
            if (currentItem == null && bundle != null) {
                String itemJson = bundle.getString("state_item_json");
                if (itemJson != null) {
                    FeedItem item = JsonUtil.fromJson(itemJson, FeedItem.class);
                    currentItem = item;
                    if (item != null) {
                        section.addItems(Collections.singletonList(item));
                    }
                }
            }
            // Widget-open tracking and markVisited only run when finishOnClose is off.
            if (!finishOnClose) {
                if (openedFromWidget) {
                    UsageEvents.trackWidgetOpen(getIntent(), this.section.getSectionId(), currentItemId, currentItem);
                }
                this.section.markVisited();
            }
        }
        navFrom = extras.getString("flipboard_nav_from");
        FeedItem openedItem = currentItem;
        // Without a resolved item, a placeholder carrying only the id is built so read-marking and
        // open tracking still run. A positive referring ad id attaches an AdHolder with that ad's
        // id and type.
        if (openedItem == null) {
            openedItem = new FeedItem("synthetic-client-unknown-item-type");
            openedItem.setId(currentItemId);
            int referringAdId = extras.getInt("extra_referring_ad_id");
            if (referringAdId > 0) {
                Ad ad = new Ad();
                ad.ad_id = referringAdId;
                ad.ad_type = extras.getString("extra_referring_ad_type");
                openedItem.setAdHolder(new AdManager.AdHolder(ad));
            }
        }
        markItemRead(null, openedItem, this.section);
        UsageEvents.trackItemOpened(openedItem, this.section, navFrom, null);
        MeteringHelper.AccessLevel accessLevel = MeteringHelper.getAccessLevel(this, this.feedItem);
        DetailPage detailPage;
        // A metered item with no access gets only the RoadBlock page, shown as a single view; its
        // buttons open service login or subscription.
        if (meteringForItem && accessLevel == MeteringHelper.AccessLevel.NONE) {
            RoadBlock block = (RoadBlock) View.inflate(this, R.layout.nyt_roadblock, null);
            String contentService = this.feedItem.getContentService();
            block.setService(contentService);
            block.setLogoClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DetailActivity.this.onServiceLogoClicked(contentService);
                }
            });
            block.setSubscribeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DetailActivity.this.openServiceLogin(block, contentService, true);
                }
            });
            block.setSignInClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DetailActivity.this.openServiceLogin(block, contentService, false);
                }
            });
            detailPage = new SimpleDetailPage(block);
            isSingleView = true;
        } else {
            if (extras.getBoolean("section_fetch_new", false)) {
                sectionFetchNew = true;
            }
            // The flag is assigned inside the condition; origin-section setup only runs for
            // sstream launches.
            if (launchedBySStream = extras.getBoolean("extra_launched_by_sstream", false)) {
                originButtonTitle = extras.getString("extra_flipboard_button_title");
                String originSectionId = getIntent().getStringExtra("extra_origin_section_id");
                if (originSectionId != null) {
                    // The origin section is looked up among the user's sections, and a new one is
                    // created and added to the user when absent.
                    if ((originSection = appManager.getUser().findSectionById(originSectionId)) == null) {
                        originSection = new Section(originSectionId, null, null, null, null, false);
                        appManager.getUser().addSection(originSection);
                    }
                } else {
                    originSection = this.section;
                }
            }
            // Explicit image or URL extras take precedence over the feed item, and both give a
            // single view.
            if (extras.containsKey("detail_image_url")) {
                detailPage = createDetailPageFromExtras(extras);
                isSingleView = true;
            } else if (extras.containsKey("detail_open_url")) {
                detailPage = createDetailPageFromExtras(extras);
                isSingleView = true;
            } else if (this.feedItem == null && sectionFetchNew) {
                if (this.section != null) {
                    detailPage = createSectionLoadingPage();
                    isSingleView = true;
                } else {
                    ErrorReporter.report(new IllegalStateException("Section null from sstream"), null);
                    sectionFetchNew = false;
                    detailPage = null;
                }
            } else {
                FeedItem item = currentItem;
                if (item != null) {
                    detailPage = createDetailPage(item);
                    MeteringHelper.recordItemView(this, currentItem);
                    // createDetailPage sets isFlipmag, so only a magazine page leaves isSingleView
                    // false and gets a FlipView.
                    isSingleView = !isFlipmag;
                } else {
                    detailPage = null;
                }
            }
        }
        // Exits when there is no page and no fetch to wait for. A widget launch goes home; other
        // launches finish.
        if (detailPage == null && !sectionFetchNew) {
            FlipboardLog.main.info("exiting, can't find a fitting detailview");
            ErrorReporter.report(new IllegalStateException("can't find a fitting detailview"),
                    "section is " + this.section + ", item id is " + itemId + ", extras: " + extras);
            if (openedFromWidget) {
                exitToHome();
            } else {
                finish();
            }
            return;
        }
        if (!isSingleView) {
            (this.flipView = new FlipView(this, FlipConfig.getDefault()) {
                @Override
                protected int getCancelDistance() {
                    return minimumFlipDistance;
                }

                @Override
                protected boolean allowsOverflip() {
                    return false;
                }

                @Override
                protected void onOverflip() {}

                @Override
                protected int getDesiredNumberOfTextures() {
                    return 4;
                }
            }).setShouldHaveFlipToRefresh(false);
            // FLIP_WILL_COMPLETE events from this flipView increment flipCount; FLIP_FINISHED only
            // logs the position.
            FlipEventBus.events().filter(new Predicate<FlipEventBus.Event>() {
                @Override
                public boolean test(FlipEventBus.Event event) {
                    if (event.source == DetailActivity.this.flipView) {
                        FlipEventBus.Type type = event.type;
                        if (type == FlipEventBus.Type.FLIP_WILL_COMPLETE
                                || type == FlipEventBus.Type.FLIP_FINISHED) {
                            return true;
                        }
                    }
                    return false;
                }
            }).compose(LifecycleBinder.bind(this)).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<FlipEventBus.Event>() {
                @Override
                public void accept(FlipEventBus.Event event) {
                    FlipEventBus.Type type = event.type;
                    if (type == FlipEventBus.Type.FLIP_WILL_COMPLETE) {
                        DetailActivity.this.flipCount++;
                    } else if (type == FlipEventBus.Type.FLIP_FINISHED) {
                        DetailActivity.log.info("Number of pages: %d, current index: %d",
                                DetailActivity.this.flipView.getNumberOfPages(),
                                DetailActivity.this.flipView.getCurrentViewIndex());
                    }
                }
            }).subscribe();
            this.flipView.addPage(detailPage, null);
            refreshToolbar(this.flipView);
            // Related items are only loaded for signed-in users.
            if (FlipboardManager.getInstance().isSignedIn()) {
                loadRelatedItems();
            }
            setContentView(this.flipView);
            currentDetailView = detailPage;
        } else {
            currentDetailView = detailPage;
            if (detailPage != null) {
                setContentView(detailPage.getView());
            }
        }
        if (this.feedItem != null) {
            if (this.flipView != null) {
                int pageIndex = this.flipView.getCurrentViewIndex();
                // Observable.empty completes at once, and observeOn moves that completion onto a
                // computation thread. setupAdManager therefore runs there, with recreate true and
                // the page index captured here.
                Observable.empty().compose(LifecycleBinder.bind(this)).observeOn(Schedulers.computation()).doOnComplete(new Action() {
                    @Override
                    public void run() {
                        DetailActivity.this.setupAdManager(pageIndex, true);
                    }
                }).subscribe();
                // On a computation thread, FLIPS_IDLE and FLIP_WILL_COMPLETE events create the
                // AdManager if needed. On FLIPS_IDLE they also update reachedLastPage and report
                // the shown page. Only FLIPS_IDLE events continue to the main thread, where
                // tryInsertAdPage runs.
                FlipEventBus.events().filter(new Predicate<FlipEventBus.Event>() {
                    @Override
                    public boolean test(FlipEventBus.Event event) {
                        if (event.source == DetailActivity.this.flipView) {
                            FlipEventBus.Type type = event.type;
                            if (type == FlipEventBus.Type.FLIPS_IDLE
                                    || type == FlipEventBus.Type.FLIP_WILL_COMPLETE) {
                                return true;
                            }
                        }
                        return false;
                    }
                }).compose(LifecycleBinder.bind(this)).observeOn(Schedulers.computation()).map(new Function() {
                    // Helper called from apply; it returns the event unchanged so the filter below
                    // can check its type.
                    public FlipEventBus.Event handleFlipEvent(FlipEventBus.Event event) {
                        FlipPage page = event.page;
                        if (page != null) {
                            View child = page.getChild();
                            if (child instanceof FlipmagDetailView) {
                                FlipmagDetailView view = (FlipmagDetailView) child;
                                if (adManager == null) {
                                    setupAdManager(pageIndex, false);
                                }
                                if (event.type == FlipEventBus.Type.FLIPS_IDLE) {
                                    int currentPage = view.getCurrentPage();
                                    // Stays true once reached until trackItemViewed resets it.
                                    // With 8 pages, reaching page 7 sets it.
                                    reachedLastPage = reachedLastPage || currentPage == view.getPageCount() - 1;
                                    if (adManager != null) {
                                        Ad ad = adsByPage.get(currentPage);
                                        adManager.onPageShown(currentPage, ad, 0, DetailActivity.this,
                                                ItemHelper.getAdTargeting(currentItem), null);
                                        pagesSinceLastAd = adManager.getPagesSinceLastAd();
                                    }
                                }
                            }
                        }
                        return event;
                    }

                    @Override
                    public Object apply(Object object) throws Exception {
                        FlipEventBus.Event event = (FlipEventBus.Event) object;
                        handleFlipEvent(event);
                        return event;
                    }
                }).filter(new Predicate<FlipEventBus.Event>() {
                    @Override
                    public boolean test(FlipEventBus.Event event) {
                        return event.type == FlipEventBus.Type.FLIPS_IDLE;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<FlipEventBus.Event>() {
                    @Override
                    public void accept(FlipEventBus.Event event) {
                        DetailActivity.this.tryInsertAdPage();
                    }
                }).subscribe();
            }
        }
        UsageSession.recordActivity();
        EngagementTracker.onScreenShown(this, "detail");
        // The comment or flip UI is posted to rootView, so it opens after onCreate returns.
        String targetAction = extras.getString("extra_target_action");
        if ("extra_target_comment".equals(targetAction)) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    SocialActions.showComments(currentItem, section, DetailActivity.this, navFrom, false);
                }
            });
        } else if ("extra_target_flip".equals(targetAction)) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    SocialActions.showFlipUI(DetailActivity.this, getAnchorView(), section, currentItem, navFrom, null);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ad manager is released after super.onDestroy. The item view is then tracked with the
        // current flip page, or with a null view when there is no FlipView or the index is out of
        // range.
        AdManager manager = adManager;
        if (manager != null) {
            manager.release();
        }
        View view = null;
        if (this.flipView != null) {
            int currentViewIndex = this.flipView.getCurrentViewIndex();
            if (this.flipView.getNumberOfPages() > currentViewIndex) {
                view = this.flipView.getPageView(currentViewIndex);
            }
        }
        trackItemViewed(currentItem, view);
        if (webDetailView != null && webDetailView.getWebView() != null) {
            // The web view is pointed at a blank page as the activity is destroyed.
            webDetailView.getWebView().loadUrl("about:blank");
        }
    }

    public void onDetailImageClicked(View view) {
        // Ignored in demo or restricted mode and for views whose tag is not a FeedItem. Images
        // open the image viewer for a result with request code 101; videos are played directly.
        if (!FlipboardManager.getInstance().isDemoMode() && !FlipboardManager.getInstance().isRestricted()
                && view.getTag() instanceof FeedItem) {
            FeedItem item = (FeedItem) view.getTag();
            if (item.isImage()) {
                startActivityForResult(IntentFactory.createImageViewerIntent(this, item.getId(), section.getSectionId(),
                        true, "detail"), 101);
            } else if (item.isVideo()) {
                VideoLauncher.play(this, section.getSectionId(), null, item, null, "detail", false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Adds the time since resume. For example, resumed at 10,000 ms and paused at 25,000 ms
        // adds 15,000 ms.
        timeSpent += SystemClock.elapsedRealtime() - resumeTime;
        FlipView view = this.flipView;
        // When metering applies and the current flip page is a RoadBlock, pausing closes the
        // activity.
        if (view != null && view.getNumberOfPages() > 0 && (meteringEnabled || meteringForItem)) {
            FlipView view1 = this.flipView;
            if (view1.getPageView(view1.getCurrentViewIndex()) instanceof RoadBlock) {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = SystemClock.elapsedRealtime();
        // With no flipView the page index is 0. setupAdManager runs on a computation thread with
        // recreate false, so an existing manager is kept and no new ads are requested.
        int pageIndex = flipView != null ? flipView.getCurrentViewIndex() : 0;
        Observable.empty().compose(LifecycleBinder.bind(this)).observeOn(Schedulers.computation()).doOnComplete(new Action() {
            @Override
            public void run() {
                DetailActivity.this.setupAdManager(pageIndex, false);
            }
        }).subscribe();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The item id is saved only when a FlipView exists. The item JSON is saved whenever there
        // is an item, and onCreate restores from it when the section lookup fails.
        if (flipView != null) {
            if (currentItem != null && currentItem.getId() != null) {
                bundle.putString("extra_current_item", currentItem.getId());
            }
        }
        FeedItem itemToSave = currentItem;
        if (itemToSave != null) {
            bundle.putString("state_item_json", JsonUtil.toJson(itemToSave));
        }
    }

    @Override
    protected String getShareUrl() {
        // Uses the item's article URL when present and otherwise the superclass's share URL.
        if (currentItem != null && currentItem.getArticle() != null && currentItem.getArticle().url != null) {
            return currentItem.getArticle().url;
        }
        return super.getShareUrl();
    }

    @Override
    public void startActivity(Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)
                && intent.getCategories() != null
                && intent.getCategories().contains(Intent.CATEGORY_BROWSABLE)
                && intent.getDataString() != null && intent.getDataString().contains("flipmag://")) {
            return;
        }
        super.startActivity(intent);
    }

    @Override
    public List<FeedItem> getVisibleItems() {
        // Always one entry, which is null when no item was resolved.
        return Collections.singletonList(currentItem);
    }

    static void refreshToolbar(View view) {
        refreshToolbarMenu(view);
    }

    /**
     * Refreshes the menu only when the view contains an R.id.toolbar; otherwise it does nothing.
     */
    private static void refreshToolbarMenu(View view) {
        if (view.findViewById(R.id.toolbar) != null) {
            ((FLToolbar) view.findViewById(R.id.toolbar)).refreshMenu();
        }
    }

    /**
     * An image URL takes precedence. Otherwise HTML in "flipmag_show_html" is checked before
     * "detail_open_url", so HTML wins when both are present. A web page also becomes webDetailView
     * for back and toolbar handling.
     */
    private DetailPage createDetailPageFromExtras(Bundle bundle) {
        FrameLayout layout = null;
        if (bundle.containsKey("detail_image_url")) {
            // Image pages disable swipe-back, close on a single tap and fade out on finish.
            swipeBackEnabled = false;
            imageUrl = bundle.getString("detail_image_url");
            ImageDetailView imageView = new ImageDetailView(this, imageUrl, null);
            imageView.setOnSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
                @Override
                public void onSingleTapConfirmed() {
                    DetailActivity.this.finish();
                }
            });
            fadeOnFinish = true;
            layout = imageView;
        } else {
            WebDetailView webView;
            if (bundle.containsKey("flipmag_show_html")) {
                webView = new WebDetailView(this, createWebDetailListener(this));
                layout = webView;
                webDetailView = webView;
                webView.loadHtml(bundle.getString("flipmag_show_html"));
            } else if (bundle.containsKey("detail_open_url")) {
                webView = new WebDetailView(this, createWebDetailListener(this));
                layout = webView;
                webDetailView = webView;
                // Uses a wide viewport unless "use_wide_viewport" is passed as false.
                webView.loadUrl(bundle.getString("detail_open_url"), bundle.getBoolean("use_wide_viewport", true));
            }
        }
        return new SimpleDetailPage(layout);
    }

    void showDetailPage(DetailPage page) {
        // Called once the section fetch delivers the item. A magazine page gets a new FlipView
        // with the same settings as in onCreate, and a subscription here only counts flips; other
        // pages become the content directly.
        if (page instanceof FlipmagDetailView) {
            flipView = new FlipView(this, FlipConfig.getDefault()) {
                @Override
                protected int getCancelDistance() {
                    return minimumFlipDistance;
                }

                @Override
                protected boolean allowsOverflip() {
                    return false;
                }

                @Override
                protected void onOverflip() {}

                @Override
                protected int getDesiredNumberOfTextures() {
                    return 4;
                }
            };
            FlipEventBus.events().filter(new Predicate<FlipEventBus.Event>() {
                @Override
                public boolean test(FlipEventBus.Event event) {
                    return event.source == DetailActivity.this.flipView
                            && event.type == FlipEventBus.Type.FLIP_WILL_COMPLETE;
                }
            }).compose(LifecycleBinder.bind(this)).doOnNext(new Consumer<FlipEventBus.Event>() {
                @Override
                public void accept(FlipEventBus.Event event) {
                    DetailActivity.this.flipCount++;
                }
            }).subscribe(new ResultCallback<FlipEventBus.Event>() {
                // Errors from the flip-count stream are ignored.
                @Override
                public void onError(Throwable error) {}
            });
            flipView.setShouldHaveFlipToRefresh(false);
            flipView.addPage(page, null);
            refreshToolbar(flipView);
            setContentView(flipView);
        } else {
            setContentView(page.getView());
        }
    }

    private void markItemRead(View view, FeedItem item, Section section) {
        // Only readable items that are not yet read are marked.
        if (item != null && item.getCanRead() && !item.isRead()) {
            FlipboardManager.getInstance().markRead(section, item);
            FlipboardManager.getInstance().markRead(section, null);
        }
    }

    private void trackItemViewed(FeedItem item, View view) {
        // Reports the view once and then resets the counters and resume time for the next item.
        // The page count comes only from a FlipmagDetailView and is 0 otherwise.
        if (item != null) {
            int pageCount = view instanceof FlipmagDetailView ? ((FlipmagDetailView) view).getPageCount() : 0;
            long timeSpent = this.timeSpent;
            // Accepted range is 0 to 43,200,000 ms (12 hours). For example, 50,000,000 ms is
            // reported as an error and sent as 0.
            if (timeSpent > 43200000L || timeSpent < 0L) {
                ErrorReporter.report(new IllegalStateException("time_spent on item_viewed event is too high/low to be accurate"),
                        "time_spent=" + timeSpent);
                timeSpent = 0L;
            }
            boolean hasReferrer = getEntryInfo() != null ? getEntryInfo().hasReferrer() : false;
            UsageEvents.trackItemViewed(item, section, reachedLastPage, flipCount, pageCount, timeSpent, navFrom, null,
                    hasReferrer);
            reachedLastPage = false;
            flipCount = 1;
            this.timeSpent = 0L;
            resumeTime = SystemClock.elapsedRealtime();
        }
    }

    public static void setupSocialControls(View view, FeedItem item, DetailActivity activity) {
        // A view with a social bar and an item with an id gets the social bar. Otherwise a
        // toolbar, when present, gets item actions, or a save-image entry for an image-URL launch,
        // followed by navigation and the origin button.
        if (item != null && item.getId() != null && view.findViewById(R.id.social_bar) != null) {
            SocialBarTablet socialBar = view.findViewById(R.id.social_bar);
            socialBar.setVisibility(View.VISIBLE);
            FeedItem sectionItem = activity.section.getItem(item.getId());
            boolean openedFromBriefing = activity.getIntent().getBooleanExtra("opened_from_briefing", false);
            // The section's copy of the item is used when it is an album. Social actions are
            // enabled only when not opened from the briefing and not launched externally.
            socialBar.setItem(sectionItem != null && sectionItem.isAlbum() ? sectionItem : item, activity.section,
                    !openedFromBriefing && !activity.launchedExternally);
            if (activity.launchedBySStream) {
                Section section = activity.originSection;
                if (section != null) {
                    socialBar.showOriginSection(section, activity.navFrom, activity.originButtonTitle);
                }
            }
        } else if (view.findViewById(R.id.toolbar) != null) {
            FLToolbar toolbar = view.findViewById(R.id.toolbar);
            Menu menu = toolbar.getMenu();
            if (activity.feedItem != null) {
                setupItemToolbar(toolbar, activity);
            } else if (activity.imageUrl != null) {
                menu.add(Menu.NONE, FLToolbar.SAVE_IMAGE_ID, Menu.NONE, R.string.save_image_to_device);
                toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (menuItem.getItemId() == FLToolbar.SAVE_IMAGE_ID) {
                            // A placeholder item carrying only the image URL lets MediaSaver save
                            // the image shown from the extras.
                            FeedItem imageItem = new FeedItem("synthetic-client-unknown-item-type");
                            imageItem.setImage(new Image(null, null, null, activity.imageUrl, null, null, 0, 0, null,
                                    null, null, true));
                            imageItem.setSourceURL(activity.imageUrl);
                            MediaSaver.saveImage(activity, imageItem, activity.section);
                            return true;
                        }
                        return false;
                    }
                });
            }
            // navFrom is passed to the toolbar only for external launches.
            String toolbarNavFrom = activity.launchedExternally ? activity.navFrom : null;
            toolbar.setupNavigation(true, !activity.finishOnClose, toolbarNavFrom);
            if (activity.launchedBySStream) {
                Section section = activity.originSection;
                if (section != null) {
                    toolbar.showOriginSection(section, activity.navFrom, activity.originButtonTitle);
                }
            }
        }
    }

    private static boolean setupItemToolbar(FLToolbar toolbar, DetailActivity activity) {
        FeedItem item = activity.feedItem;
        if (item != null) {
            ItemFromServer primaryItem = item.getPrimaryItem();
            boolean openedFromBriefing = activity.getIntent().getBooleanExtra("opened_from_briefing", false);
            // Reply is allowed based on the primary item's getCanReply. The flag passed last is
            // the same briefing and external-launch rule as in setupSocialControls.
            toolbar.bindItem(activity.section, activity.feedItem, true, primaryItem.getCanReply(), activity.feedItem,
                    "detail", !openedFromBriefing && !activity.launchedExternally);
        }
        toolbar.updateMenuVisibility();
        return true;
    }

    DetailPage createDetailPage(FeedItem item) {
        // The checks run in order: a magazine URL with access other than NONE, then image, then
        // video, and finally web. A magazine item without access therefore falls through to the
        // later kinds.
        if (item == null) {
            return null;
        }
        MeteringHelper.AccessLevel accessLevel = MeteringHelper.getAccessLevel(this, item);
        DetailPage page;
        if (item.getSourceMagazineURL() != null && accessLevel != MeteringHelper.AccessLevel.NONE) {
            String sectionTitle = section != null ? section.getTitle() : null;
            page = new FlipmagDetailView(this, item, sectionTitle);
            isFlipmag = true;
        } else if (item.isImage()) {
            swipeBackEnabled = false;
            ImageDetailView imageView = new ImageDetailView(this, this.section, item);
            imageView.setOnSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
                @Override
                public void onSingleTapConfirmed() {
                    DetailActivity.this.finish();
                }
            });
            page = new SimpleDetailPage(imageView);
            fadeOnFinish = true;
        } else if (item.isVideo()) {
            VideoDetailView view = (VideoDetailView) View.inflate(this, R.layout.detail_item_video, null);
            view.setItem(item);
            page = new SimpleDetailPage(view);
        } else if (item.isAMP()) {
            WebDetailView webView = webDetailView = new WebDetailView(this, item, createWebDetailListener(this));
            page = new SimpleDetailPage(webView);
        } else {
            WebDetailView webView = webDetailView = new WebDetailView(this, item, createWebDetailListener(this));
            page = new SimpleDetailPage(webView);
        }
        // For briefing launches, five clamped vertical overscrolls in a row close the web page,
        // and any unclamped scroll resets the count. scrollY 0 means the page is at the top, so it
        // slides out to the bottom.
        if (openedFromBriefing) {
            WebDetailView webView = webDetailView;
            if (webView != null) {
                // repeated over-scrolling at the top or bottom closes the view
                webView.getWebView().overScrollListener = new FLWebView.OverScrollListener() {
                    private int consecutiveOverScrolls = 0;

                    @Override
                    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
                        if (clampedY) {
                            if (++consecutiveOverScrolls >= 5) {
                                DetailActivity.this.finishWithSlide(scrollY == 0);
                            }
                        } else {
                            consecutiveOverScrolls = 0;
                        }
                    }
                };
            }
        }
        return page;
    }

    void openServiceLogin(MeteredView meteredView, String service, boolean subscribe) {
        // For a subscription with a configured web link, the link is opened through the URL
        // handler first. If that is not used or not handled, ServiceLoginActivity opens with the
        // service and view type, the exit path is recorded on the metered view, and this activity
        // finishes.
        String viewType = meteredView.getViewType().toString();
        ConfigService configService;
        boolean handled;
        if (subscribe && (configService = FlipboardManager.getInstance().getConfigService(service)) != null
                && !TextUtils.isEmpty(configService.subscribeWebLink)) {
            handled = FlipboardUrlHandler.openUrl(this, Uri.parse(configService.subscribeWebLink), viewType, null);
        } else {
            handled = false;
        }
        if (!handled) {
            Intent intent = new Intent(this, ServiceLoginActivity.class);
            intent.putExtra("service", service);
            intent.putExtra("extra_nav_from", viewType);
            if (subscribe) {
                intent.putExtra("subscribe", true);
                meteredView.setExitPath(MeteringHelper.ExitPath.subscribe);
            } else {
                meteredView.setExitPath(MeteringHelper.ExitPath.signIn);
            }
            intent.putExtra("extra_usage_login_opened_from", viewType);
            startActivity(intent);
            finish();
        }
    }

    // swiping down on the first page or up on the last page closes a view opened from the briefing
    private void handleBriefingSwipe(MotionEvent event) {
        // Only for briefing launches showing the magazine page built in onCreate. A move down more
        // than swipeDownDistance from ACTION_DOWN on page 0, or up more than swipeUpDistance on
        // the last page, closes with a slide.
        if (openedFromBriefing && isFlipmag) {
            DetailPage page = this.currentDetailView;
            if (page instanceof FlipmagDetailView) {
                FlipmagDetailView view = (FlipmagDetailView) page;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchStartY = event.getY();
                } else if (view.getCurrentPage() == 0 && event.getY() - touchStartY > swipeDownDistance) {
                    finishWithSlide(true);
                } else if (view.getCurrentPage() == view.getPageCount() - 1
                        && touchStartY - event.getY() > swipeUpDistance) {
                    finishWithSlide(false);
                }
            }
        }
    }

    /**
     * Runs on computation threads and does nothing without an item and a flipView. With recreate,
     * an existing manager is released and replaced and ads are requested again. Without it, an
     * existing manager is kept and no request is made. First creation is checked again under
     * adLock, so overlapping first calls create one manager and request once.
     */
    void setupAdManager(int pageIndex, boolean recreate) {
        FeedItem item = currentItem;
        if (item != null && flipView != null) {
            boolean shouldRequest = true;
            if (adManager != null) {
                if (recreate) {
                    synchronized (adLock) {
                        adManager.release();
                        adManager = AdManager.create(section.getSectionId(), item, adSizeProvider, adReceivedCallback);
                    }
                } else {
                    shouldRequest = false;
                }
            } else {
                synchronized (adLock) {
                    if (adManager == null) {
                        adManager = AdManager.create(section.getSectionId(), item, adSizeProvider, adReceivedCallback);
                    } else {
                        shouldRequest = false;
                    }
                }
            }
            if (shouldRequest) {
                adManager.requestAds(pageIndex, pagesSinceLastAd, 0, ItemHelper.getAdTargeting(item));
            }
            // Every call reports the current magazine page as shown, with its placed ad if any,
            // and copies the updated pacing count.
            View child = flipView.getCurrentView().getChild();
            if (child instanceof FlipmagDetailView) {
                int currentPage = ((FlipmagDetailView) child).getCurrentPage();
                Ad ad = adsByPage.get(currentPage);
                adManager.onPageShown(currentPage, ad, 0, this, ItemHelper.getAdTargeting(item), null);
                pagesSinceLastAd = adManager.getPagesSinceLastAd();
            }
        }
    }

    public void onServiceLogoClicked(String service) {}

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return true;
    }

    @Override
    public String getUsageType() {
        return "item";
    }
}
