/*
 * Stacks a bar over a web view in one column: phones get a toolbar, tablets a social bar, each
 * with its own id. When the view is built with an item, that item's source URL loads at once;
 * otherwise callers load an address or HTML themselves. The listener hears of the first finished
 * load and, on phones, is asked for the toolbar on each attach. The reader view fetches the item's
 * reader page and shows it in a fragment, and links tapped there load in this web view.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import base.toolbox.rx.LifecycleBinder;
import core.app.R;
import flipboard.gui.FLWebView;
import flipboard.gui.ReaderViewFragment;
import flipboard.gui.SocialBarTablet;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.DetailPageHelper;
import flipboard.util.FlipboardLog;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import kotlin.Unit;

/** A web page (an item's, or a given address or HTML) under the item's toolbar, or on tablets its social bar. */
public class WebDetailView extends FrameLayout {
    private static final FlipboardLog log = FlipboardLog.create("web-detail");
    private final FeedItem item;
    private final DetailPageHelper.Listener listener;
    private final FLWebView webView;
    private final boolean hasToolbar;
    /**
     * Set on the first finished load only, so onPageReady fires once even when later pages or
     * redirects finish.
     */
    private boolean ready;

    public WebDetailView(Activity activity, DetailPageHelper.Listener listener) {
        this(activity, null, listener);
    }

    public WebDetailView(Activity activity, FeedItem item, DetailPageHelper.Listener listener) {
        super(activity);
        this.item = item;
        this.listener = listener;
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        hasToolbar = !FlipboardManager.getInstance().isTablet();
        View bar = hasToolbar ? new FLToolbar(activity) : new SocialBarTablet(activity);
        bar.setId(hasToolbar ? R.id.toolbar : R.id.social_bar);
        column.addView(bar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        webView = new FLWebView(activity);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!ready) {
                    ready = true;
                    WebDetailView.this.listener.onPageReady();
                }
            }
        });
        // A height of 0 with weight 1 gives the web view all the column height left under the bar.
        column.addView(webView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(column);
        if (item != null) {
            loadUrl(item.sourceURL, true);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (hasToolbar) {
            listener.onToolbarRequested();
        }
    }

    public FLWebView getWebView() {
        return webView;
    }

    /** Goes back in the page's history; false when there is none. */
    public boolean goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void loadHtml(String html) {
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    public void loadUrl(String url, boolean wideViewport) {
        // Both settings take the same flag, so a wide page is zoomed out to fit the screen width;
        // false shows the page at its own scale.
        webView.getSettings().setUseWideViewPort(wideViewport);
        webView.getSettings().setLoadWithOverviewMode(wideViewport);
        webView.loadUrl(url);
    }

    /** Opens the item's reader view, from the content server, over the page; a link tapped there opens here. */
    public void openReaderView(Section section) {
        // The context is cast to a FragmentActivity so the fragment can be shown. The request uses
        // the item's id, and failures only go to the log.
        FragmentActivity activity = (FragmentActivity) getContext();
        FlipboardManager.getInstance().getNetworkManager().getClient().getReader(item.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleBinder.bind(activity))
                .subscribe(page -> ReaderViewFragment.newInstance(page.getDocument(), page.getHtml(), item, section, link -> {
                    loadUrl(link, true);
                    return Unit.INSTANCE;
                }).show(activity.getSupportFragmentManager(), "reader"), log::error);
    }
}
