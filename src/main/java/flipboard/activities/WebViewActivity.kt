package flipboard.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import core.res.R

/** The app's own web screen: one page, its title in the toolbar; links stay in the screen. */
class WebViewActivity : FlipboardActivity() {
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.web_screen)
        title = intent.getStringExtra(EXTRA_TITLE)
        webView = findViewById(R.id.web_screen_view)
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra(EXTRA_URL) ?: "about:blank")
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun getScreenName(): String = "web_view"

    companion object {
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_URL = "extra_url"
        const val EXTRA_NAV_FROM = "extra_nav_from"

        fun createIntent(context: Context, title: String?, url: String, navFrom: String): Intent =
            Intent(context, WebViewActivity::class.java)
                .putExtra(EXTRA_TITLE, title).putExtra(EXTRA_URL, url).putExtra(EXTRA_NAV_FROM, navFrom)
    }
}
