package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.Collections;
import java.util.List;

import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/** A screen about one item of a section; the intent names the section (EXTRA_SECTION_ID) and the item (extra_current_item). */
public abstract class ItemActivity extends FlipboardActivity {
    public static final String EXTRA_SECTION_ID = "sid";

    FeedItem feedItem;
    Section section;
    String itemId;
    FlipboardManager appManager;
    boolean finishOnClose;
    boolean swipeBackEnabled = true;
    long accumulatedTime;
    long activeStartTime;
    View rootView;
    boolean launchedExternally;
    private boolean detailMode;
    private GestureDetector swipeBack;

    /** Where the screen was opened from. */
    public static class EntryInfo {
        private final Uri referrer;

        EntryInfo(Uri referrer) {
            this.referrer = referrer;
        }

        public boolean hasReferrer() {
            return referrer != null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        appManager = FlipboardManager.getInstance();
        Intent intent = getIntent();
        // Screens of the app mark what they start; anything else was opened from outside, so closing goes home.
        launchedExternally = !intent.getBooleanExtra("launched_by_flipboard_activity", false);
        finishOnClose = !launchedExternally;
        String sectionId = intent.getStringExtra(EXTRA_SECTION_ID);
        section = sectionId != null ? appManager.getSectionManager().findSection(sectionId) : null;
        itemId = intent.getStringExtra("extra_current_item");
        feedItem = section != null && itemId != null ? section.findItemById(itemId) : null;
        super.onCreate(savedInstanceState);
        rootView = getWindow().getDecorView();
        float edge = 24 * getResources().getDisplayMetrics().density;
        swipeBack = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                // A rightward fling that starts at the left edge closes the screen.
                if (down != null && down.getX() < edge && velocityX > Math.abs(velocityY)) {
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (swipeBackEnabled && swipeBack.onTouchEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activeStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        accumulatedTime += System.currentTimeMillis() - activeStartTime;
        activeStartTime = 0;
    }

    /** Phones keep magazine pages upright; tablets turn with the device as the user allows. */
    protected void applyRequestedOrientation() {
        setRequestedOrientation(appManager.isTablet() ? ActivityInfo.SCREEN_ORIENTATION_USER : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    View getContentRoot() {
        return findViewById(android.R.id.content);
    }

    void exitToHome() {
        startActivity(new Intent(this, LaunchActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }

    /** In detail mode the page brings its own toolbar, and a phone in landscape shows it full screen. */
    void setDetailMode(boolean detailMode) {
        this.detailMode = detailMode;
        navigationEnabled = !detailMode;
        updateForConfiguration();
    }

    void updateForConfiguration() {
        if (detailMode && !appManager.isTablet() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    EntryInfo getEntryInfo() {
        return new EntryInfo(launchedExternally ? getReferrer() : null);
    }

    /** The address to share for the item: the screen's own when it shows that item. */
    public static String shareUrl(Activity activity, FeedItem item) {
        return activity instanceof ItemActivity && ((ItemActivity) activity).feedItem == item ? ((ItemActivity) activity).getShareUrl() : item.sourceURL;
    }

    protected String getShareUrl() {
        return feedItem != null ? feedItem.sourceURL : null;
    }

    public List<FeedItem> getVisibleItems() {
        return feedItem != null ? Collections.singletonList(feedItem) : Collections.<FeedItem>emptyList();
    }

    public abstract String getUsageType();

    @Override
    public String getScreenName() {
        return getUsageType();
    }
}
