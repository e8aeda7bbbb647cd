package flipboard.service

import android.app.Activity
import android.graphics.Point
import android.view.View
import android.webkit.WebView
import flipboard.model.Ad
import flipboard.model.FeedItem
import flipboard.util.FlipboardLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/** The ads of one item's pages, asked of the ad service; each goes at least its min_pages_before_shown pages after the last ad seen. */
class AdManager private constructor(
    private val sectionId: String,
    private val item: FeedItem,
    private val sizeProvider: SizeProvider,
    private val onAdReceived: (AdHolder) -> Any?
) {
    interface SizeProvider {
        fun getSize(): Point
    }

    class Asset(@JvmField val url: String)

    /** An ad with its image, or for a full-bleed MRAID ad its own view. */
    class AdHolder(@JvmField val ad: Ad) {
        @JvmField val asset: Asset? = ad.item?.image?.getBestUrl()?.let { Asset(it) }
        @JvmField val view: View? = if (ad.item?.isMraidFullBleed() == true) {
            WebView(FlipboardManager.getInstance().getAppContext()).apply { loadUrl(ad.item.sourceURL) }
        } else null
    }

    @JvmField var pendingVideoAd: Ad? = null
    private val ready = ArrayList<AdHolder>()
    private var pagesSinceLastAd = 0
    private var lastPageShown = -1
    private var impressions = 0
    private var request: Disposable? = null

    fun requestAds(pageIndex: Int, pagesSinceLastAd: Int, impressions: Int, targeting: Map<String, String>?) {
        this.pagesSinceLastAd = pagesSinceLastAd
        this.impressions = impressions
        lastPageShown = pageIndex - 1
        val size = sizeProvider.getSize()
        request?.dispose()
        request = AdService.requestAds(sectionId, item.id, size.x, size.y, impressions, targeting)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ ads -> ads.forEach(::received) }, { log.error(it) })
    }

    private fun received(ad: Ad) {
        val holder = AdHolder(ad)
        if (ad.item?.isVideoAd() == true) pendingVideoAd = ad else ready.add(holder)
        onAdReceived(holder)
    }

    /** The next ad other than [skip], placed on the first page after [currentPage] that keeps its distance to the last ad. */
    fun getAdForPage(currentPage: Int, skip: Ad?, targeting: Map<String, String>?): AdHolder? {
        val holder = ready.firstOrNull { it.ad !== skip } ?: return null
        ready.remove(holder)
        holder.ad.page = currentPage + maxOf(1, holder.ad.min_pages_before_shown - pagesSinceLastAd)
        log.info("ad %d for page %d (targeting %s)", holder.ad.ad_id, holder.ad.page, targeting)
        return holder
    }

    /** The ad of [page] could not be shown; with [requestAnother] the service is asked again. */
    fun discardAd(page: Int, requestAnother: Boolean, targeting: Map<String, String>?) {
        log.info("ad of page %d discarded", page)
        if (requestAnother) requestAds(lastPageShown + 1, pagesSinceLastAd, impressions, targeting)
    }

    /** Counts a newly reached page, or restarts the count on a page showing [ad]. */
    fun onPageShown(page: Int, ad: Ad?, offset: Int, activity: Activity, targeting: Map<String, String>?, extra: Any?) {
        if (ad != null) {
            pagesSinceLastAd = 0
            impressions++
        } else if (page > lastPageShown) {
            pagesSinceLastAd++
        }
        lastPageShown = maxOf(lastPageShown, page)
    }

    fun getPagesSinceLastAd(): Int = pagesSinceLastAd

    fun release() {
        request?.dispose()
        ready.clear()
        pendingVideoAd = null
    }

    companion object {
        @JvmField
        val log: FlipboardLog = FlipboardLog.create("ads")

        @JvmStatic
        fun create(sectionId: String, item: FeedItem, sizeProvider: SizeProvider, onAdReceived: (AdHolder) -> Any?): AdManager =
            AdManager(sectionId, item, sizeProvider, onAdReceived)
    }
}
