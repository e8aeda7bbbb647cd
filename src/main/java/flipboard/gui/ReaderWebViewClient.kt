package flipboard.gui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import flipboard.model.ReaderDocument
import java.net.URI

/** Keeps link taps out of the reader preview: web links (relative ones against the document) go to [onClickLink], others to the system. */
class ReaderWebViewClient(private val context: Context, private val onClickLink: (String) -> Unit) : WebViewClient() {
    private var document: ReaderDocument? = null

    fun setDocument(document: ReaderDocument) {
        this.document = document
    }

    @Suppress("OverridingDeprecatedMember")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        val base = document?.url
        val link = if (base != null) URI(base).resolve(url).toString() else url
        if (link.startsWith("http:") || link.startsWith("https:")) {
            onClickLink(link)
        } else {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        return true
    }
}
