package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.material.snackbar.Snackbar;

import core.res.R;
import flipboard.flip.FlipView;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.service.FlipboardManager;

/**
 * Base of the app's screens. With navigationEnabled (the default) the content gets the FLToolbar on top, as the
 * action bar with an up arrow; screens with their own chrome turn it off before setContentView.
 */
public abstract class FlipboardActivity extends AppCompatActivity {

    public interface ActivityResultCallback {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    /** Short messages over the bottom of the screen. */
    public class MessageBar {
        public void show(String text) {
            Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_SHORT).show();
        }

        public void showError(String text) {
            Snackbar bar = Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG);
            bar.getView().setBackgroundResource(R.color.brand_red);
            bar.show();
        }
    }

    public boolean navigationEnabled = true;
    protected ActivityViewModel viewModel;
    private boolean bottomSheetEnabled;
    private BottomSheetLayout bottomSheetLayout;
    private FLToolbar flToolbar;
    private FlipView flipView;
    private final MessageBar bottomSheet = new MessageBar();
    private final SparseArray<ActivityResultCallback> resultCallbacks = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window's own action bar is dropped: the toolbar (ours or a screen's) takes its place.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        viewModel = createViewModel();
    }

    public abstract String getScreenName();

    public ActivityViewModel createViewModel() {
        return new ViewModelProvider(this).get(ActivityViewModel.class);
    }

    /** Called before super.onCreate: the content is then laid in a BottomSheetLayout. */
    public void setBottomSheetEnabled(boolean enabled) {
        bottomSheetEnabled = enabled;
    }

    public BottomSheetLayout getBottomSheetLayout() {
        return bottomSheetLayout;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(android.R.id.content), false));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, view.getLayoutParams() != null ? view.getLayoutParams()
                : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (bottomSheetEnabled) {
            bottomSheetLayout = new BottomSheetLayout(this);
            bottomSheetLayout.addView(view, params);
            view = bottomSheetLayout;
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        super.setContentView(view, params);
        if (navigationEnabled) {
            getFlToolbar();
        }
    }

    /** The toolbar sits above the content frame, so a later setContentView keeps it. */
    public FLToolbar getFlToolbar() {
        if (flToolbar == null) {
            flToolbar = new FLToolbar(this);
            View content = findViewById(android.R.id.content);
            ViewGroup parent = (ViewGroup) content.getParent();
            parent.addView(flToolbar, parent.indexOfChild(content),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            setSupportActionBar(flToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(navigationEnabled);
        }
        return flToolbar;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The window title is applied here; a title the screen gave its toolbar in onCreate is kept.
        CharSequence toolbarTitle = flToolbar != null ? flToolbar.getTitle() : null;
        super.onPostCreate(savedInstanceState);
        if (toolbarTitle != null) {
            flToolbar.setTitle(toolbarTitle);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /** The frame the screen's content is laid out in. */
    public View getContentView() {
        return findViewById(android.R.id.content);
    }

    /** The view that popups about the screen point at: the toolbar when there is one. */
    public View getAnchorView() {
        View toolbar = flToolbar != null ? flToolbar : findViewById(R.id.toolbar);
        return toolbar != null ? toolbar : getContentView();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Marks every launch from a screen, so the next one knows it was opened from within the app.
        intent.putExtra("launched_by_flipboard_activity", true);
        super.startActivityForResult(intent, requestCode, options);
    }

    public FlipView getFlipView() {
        return flipView;
    }

    public void setFlipView(FlipView flipView) {
        this.flipView = flipView;
    }

    public FlipboardManager getFlipboardManager() {
        return FlipboardManager.instance;
    }

    public FragmentManager getDialogFragmentManager() {
        return getSupportFragmentManager();
    }

    public MessageBar getBottomSheet() {
        return bottomSheet;
    }

    /** Started and not yet stopped, so a dialog can still be shown. */
    public boolean isVisible() {
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    public void startActivityForResultCallback(Intent intent, int requestCode, ActivityResultCallback callback) {
        resultCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultCallback callback = resultCallbacks.get(requestCode);
        if (callback != null) {
            resultCallbacks.remove(requestCode);
            callback.onResult(requestCode, resultCode, data);
        }
    }
}
