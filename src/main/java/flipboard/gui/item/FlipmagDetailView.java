/*
 * Fetches a magazine's pages and turns each HTML page into a web view. An inner FlipView shows
 * them through a PagerAdapter backed by one shared page list. The fetch runs on an io thread and
 * builds the pages on the main thread, and its result is cached. The page label counts this view's
 * pages plus the other pages of the enclosing flip view. Each flip of the inner view is posted
 * again as a flip of the enclosing one.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import flipboard.toolbox.rx.ResultCallback;
import flipboard.app.flipping.DetailPage;
import flipboard.app.flipping.FlipEventBus;
import flipboard.flip.FlipView;
import flipboard.gui.FLWebView;
import flipboard.gui.flipping.FlipConfig;
import flipboard.model.FeedItem;
import flipboard.model.Flipmag;
import flipboard.service.FlipboardManager;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * A magazine item: its pages (from its source magazine URL) one at a time, with the page number. Its page
 * flips count as flips of the flip view it sits in, and ads can be inserted between its pages.
 */
public class FlipmagDetailView extends FrameLayout implements DetailPage {
    private final FlipView pager;
    private final TextView pageNumber;
    private final List<View> pages = new ArrayList<>();
    private final Observable<Flipmag> pageLoad;
    private Disposable flips;
    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pages.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages stay in the list when they leave the container, so instantiateItem can add the
            // same view back later.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };

    public FlipmagDetailView(Activity activity, FeedItem item, String sectionTitle) {
        super(activity);
        pager = new FlipView(activity, FlipConfig.getDefault());
        pager.setAdapter(adapter);
        addView(pager);
        pageNumber = new TextView(activity);
        pageNumber.setPadding(24, 24, 24, 24);
        addView(pageNumber, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        setContentDescription(sectionTitle);
        // cache() lets the subscription below run the one request. Later subscribers of
        // getPageLoadObservable get the same Flipmag without a second fetch or a second run of
        // doOnNext, which would add the pages again.
        pageLoad = FlipboardManager.getInstance().getNetworkManager().getClient().getFlipmag(item.getSourceMagazineURL())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(flipmag -> {
                    for (String html : flipmag.getPages()) {
                        FLWebView page = new FLWebView(activity);
                        // The magazine URL is the base, so relative links and assets in each page
                        // resolve against it.
                        page.loadDataWithBaseURL(item.getSourceMagazineURL(), html, "text/html", "UTF-8", null);
                        pages.add(page);
                    }
                    adapter.notifyDataSetChanged();
                    invalidatePageCount();
                })
                .cache();
        pageLoad.subscribe(new ResultCallback<>());
    }

    @Override
    public View getView() {
        return this;
    }

    /** Emits once the pages are in. */
    public Observable<Flipmag> getPageLoadObservable() {
        return pageLoad;
    }

    public int getCurrentPage() {
        return pager.getCurrentViewIndex();
    }

    public int getPageCount() {
        return pages.size();
    }

    public void insertPage(int index, View page) {
        // An index past the end appends: inserting at 9 into 4 pages puts the page at index 4.
        pages.add(Math.min(index, pages.size()), page);
        adapter.notifyDataSetChanged();
        invalidatePageCount();
    }

    /** Shows "page / pages", the pages after this one in the enclosing flip view (e.g. related items) included. */
    public void invalidatePageCount() {
        FlipView outer = outerFlipView();
        // Subtracting one leaves out the outer page that holds this view. With 5 pages inside an
        // outer view of 3 pages, the first page shows 1 / 7.
        int total = pages.size() + (outer != null ? outer.getNumberOfPages() - 1 : 0);
        pageNumber.setText(pages.isEmpty() ? "" : (getCurrentPage() + 1) + " / " + total);
    }

    /** The pager keeps a swipe while it has a page that way. */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return pager.canScrollHorizontally(direction);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return pager.canScrollVertically(direction);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribed on attach and disposed on detach. Only events whose source is this view's own
        // pager get through.
        flips = FlipEventBus.events().filter(event -> event.source == pager).subscribe(event -> {
            invalidatePageCount();
            FlipView outer = outerFlipView();
            if (outer != null) {
                // Posting again with the outer view as the source lets listeners of the outer flip
                // view count a page turned inside the magazine.
                FlipEventBus.post(new FlipEventBus.Event(outer, event.type, outer.getCurrentView()));
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        flips.dispose();
        super.onDetachedFromWindow();
    }

    private FlipView outerFlipView() {
        ViewParent parent = getParent();
        // The walk starts at the parent, so this view's own inner pager is never found. The result
        // is null when no FlipView encloses this view, which drops the outer count and the
        // re-post.
        while (parent != null && !(parent instanceof FlipView)) {
            parent = parent.getParent();
        }
        return (FlipView) parent;
    }
}
