package flipboard.util

import android.util.Pair
import base.toolbox.rx.ValueHolder
import flipboard.service.FlipboardManager
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.Request

/** Downloads a URL through the app's HTTP client. */
object Downloader {
    /** Emits the body and its content type, or an empty holder when the server answers with an error status. */
    @JvmStatic
    fun download(url: String): Observable<ValueHolder<Pair<ByteArray, String?>>> = Observable.fromCallable {
        FlipboardManager.getInstance().networkManager.httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            ValueHolder<Pair<ByteArray, String?>>(if (response.isSuccessful) Pair(response.body()!!.bytes(), response.header("Content-Type")) else null)
        }
    }.subscribeOn(Schedulers.io())
}
