package flipboard.flip;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import androidx.viewpager.widget.PagerAdapter;
import flipboard.app.flipping.DetailPage;
import flipboard.app.flipping.FlipEventBus;
import flipboard.app.flipping.FlipPage;
import flipboard.app.flipping.FlippingContainer;
import flipboard.gui.flipping.FlipConfig;
import java.util.ArrayList;
import java.util.List;

/** Shows its pages one at a time; a swipe along the orientation (or flipTo) turns them. */
public class FlipView extends FrameLayout implements FlippingContainer {
    public enum Orientation { HORIZONTAL, VERTICAL }

    protected int minimumFlipDistance;
    private final List<FlipPage> pages = new ArrayList<>();
    private Orientation orientation;
    private PagerAdapter adapter;
    private int currentIndex;
    private int runningFlips;
    private boolean shouldHaveFlipToRefresh = true;
    private final int touchSlop;
    private float downX, downY;
    private boolean dragging;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            reloadAdapterPages();
        }
    };

    public FlipView(Context context) {
        this(context, FlipConfig.getDefault());
    }

    public FlipView(Activity activity, FlipConfig config) {
        this((Context) activity, config);
    }

    private FlipView(Context context, FlipConfig config) {
        super(context);
        orientation = config.orientation;
        minimumFlipDistance = (int) (config.minimumFlipDistanceDp * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setShouldHaveFlipToRefresh(boolean shouldHaveFlipToRefresh) {
        this.shouldHaveFlipToRefresh = shouldHaveFlipToRefresh;
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        reloadAdapterPages();
    }

    /** Adds a page at the end, or at {@code index} when given. */
    public void addPage(DetailPage page, Integer index) {
        FlipPage flipPage = new FlipPage(getContext());
        flipPage.addView(page.getView());
        int at = index == null ? pages.size() : index;
        pages.add(at, flipPage);
        addView(flipPage);
        if (pages.size() > 1 && at <= currentIndex) {
            currentIndex++;
        }
        showCurrent();
    }

    public int getNumberOfPages() {
        return pages.size();
    }

    @Override
    public int getCurrentViewIndex() {
        return currentIndex;
    }

    public FlipPage getCurrentView() {
        return pages.isEmpty() ? null : pages.get(currentIndex);
    }

    public View getPageView(int index) {
        return instantiate(index).getChild();
    }

    public int getRunningFlips() {
        return runningFlips;
    }

    public void flipTo(int index) {
        if (index == currentIndex || index < 0 || index >= pages.size()) {
            return;
        }
        runningFlips++;
        turn(index);
        endFlip();
    }

    /** Drag length below which a released swipe springs back. */
    protected int getCancelDistance() {
        return Math.max(minimumFlipDistance, (orientation == Orientation.HORIZONTAL ? getWidth() : getHeight()) / 5);
    }

    protected boolean allowsOverflip() {
        return true;
    }

    /** A swipe past the last page, or back from the first one with flip to refresh. */
    protected void onOverflip() {
        FlipEventBus.post(new FlipEventBus.Event(this, FlipEventBus.Type.OVERFLIP, getCurrentView()));
    }

    /** How many pages are kept instantiated around the current one. */
    protected int getDesiredNumberOfTextures() {
        return 3;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return orientation == Orientation.HORIZONTAL && hasPage(currentIndex + direction);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return orientation == Orientation.VERTICAL && hasPage(currentIndex + direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    private void track(MotionEvent ev) {
        float along = orientation == Orientation.HORIZONTAL ? ev.getX() - downX : ev.getY() - downY;
        float across = orientation == Orientation.HORIZONTAL ? ev.getY() - downY : ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(along) > touchSlop && Math.abs(along) > Math.abs(across) && !pages.isEmpty() && !pageTurns(along < 0 ? 1 : -1)) {
                    dragging = true;
                    runningFlips++;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    boolean toPage = hasPage(along < 0 ? currentIndex + 1 : currentIndex - 1);
                    offset(getCurrentView(), toPage || allowsOverflip() ? along : 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    offset(getCurrentView(), 0);
                    int target = along < 0 ? currentIndex + 1 : currentIndex - 1;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(along) >= getCancelDistance()) {
                        if (hasPage(target)) {
                            turn(target);
                        } else if (allowsOverflip() && (target > 0 || shouldHaveFlipToRefresh)) {
                            onOverflip();
                        }
                    }
                    endFlip();
                }
                break;
        }
    }

    private void offset(View page, float distance) {
        if (orientation == Orientation.HORIZONTAL) {
            page.setTranslationX(distance);
        } else {
            page.setTranslationY(distance);
        }
    }

    /** A page that turns its own pages (a magazine) keeps the swipe while it has one that way. */
    private boolean pageTurns(int direction) {
        View child = getCurrentView().getChild();
        return child != null && (orientation == Orientation.HORIZONTAL ? child.canScrollHorizontally(direction) : child.canScrollVertically(direction));
    }

    private boolean hasPage(int index) {
        return index >= 0 && index < pages.size();
    }

    private void turn(int target) {
        FlipEventBus.post(new FlipEventBus.Event(this, FlipEventBus.Type.FLIP_WILL_COMPLETE, instantiate(target)));
        currentIndex = target;
        showCurrent();
        FlipEventBus.post(new FlipEventBus.Event(this, FlipEventBus.Type.FLIP_FINISHED, getCurrentView()));
    }

    private void endFlip() {
        if (--runningFlips == 0) {
            FlipEventBus.post(new FlipEventBus.Event(this, FlipEventBus.Type.FLIPS_IDLE, getCurrentView()));
        }
    }

    private FlipPage instantiate(int index) {
        FlipPage page = pages.get(index);
        if (adapter != null && page.item == null && page.getChildCount() == 0) {
            page.item = adapter.instantiateItem(page, index);
        }
        return page;
    }

    /** Shows the current page only; adapter pages far from it are released. */
    private void showCurrent() {
        int keep = Math.max(1, getDesiredNumberOfTextures() / 2);
        for (int i = 0; i < pages.size(); i++) {
            FlipPage page = pages.get(i);
            if (adapter != null && page.item != null && Math.abs(i - currentIndex) > keep) {
                adapter.destroyItem(page, i, page.item);
                page.item = null;
            }
            page.setVisibility(i == currentIndex ? VISIBLE : GONE);
        }
        if (!pages.isEmpty()) {
            instantiate(currentIndex);
            if (adapter != null) {
                adapter.setPrimaryItem(this, currentIndex, pages.get(currentIndex).item);
                adapter.finishUpdate(this);
            }
        }
    }

    private void reloadAdapterPages() {
        for (int i = 0; i < pages.size(); i++) {
            FlipPage page = pages.get(i);
            if (page.item != null) {
                adapter.destroyItem(page, i, page.item);
            }
        }
        pages.clear();
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            FlipPage page = new FlipPage(getContext());
            pages.add(page);
            addView(page);
        }
        currentIndex = Math.max(0, Math.min(currentIndex, pages.size() - 1));
        showCurrent();
    }
}
