// Stand-in for the ad service: it is not rebuilt, so every request is answered with no ad.
package flipboard.service

import flipboard.model.Ad
import io.reactivex.Observable

object AdService {
    fun requestAds(sectionId: String, itemId: String?, width: Int, height: Int, impressions: Int, targeting: Map<String, String>?): Observable<List<Ad>> =
        Observable.just(emptyList())
}
