/*
 * Builds the Retrofit ContentApi over the shared httpClient and answers connectivity and mobile
 * data questions from live system and preference state.
 */
package flipboard.service

import android.content.Context
import android.net.ConnectivityManager
import core.json.JsonUtil
import flipboard.io.RequestLogInterceptor
import flipboard.io.RequestLogStore
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/** The app's way to the network: every request goes through [httpClient], which logs it in RequestLogStore. */
class NetworkManager {
    val httpClient: OkHttpClient = OkHttpClient.Builder().addInterceptor(RequestLogInterceptor(RequestLogStore.instance)).build()
    private var baseUrl: String? = null
    private var api: ContentApi? = null

    /** The content server's API at FlipboardManager.getContentServerUrl(), made again when that setting changes. */
    val client: ContentApi
        @Synchronized get() {
            val url = FlipboardManager.getInstance().getContentServerUrl()
                ?: throw IllegalStateException("No content server: set flipboard.content.url or the content_server_url preference")
            // Each access rereads the URL; the API is rebuilt only when it differs from the last
            // one, so a changed setting takes effect on the next call.
            if (url != baseUrl) {
                // Retrofit requires a base URL ending in a slash, so one is added: a base of
                // .../api becomes .../api/ and relative paths resolve beneath it.
                api = Retrofit.Builder().baseUrl(if (url.endsWith("/")) url else "$url/").client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create(JsonUtil.gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build().create(ContentApi::class.java)
                baseUrl = url
            }
            // Non-null here: the first access finds baseUrl null, unlike any URL, and so builds
            // the API.
            return api!!
        }

    fun isConnected(): Boolean {
        val connectivity = FlipboardManager.getInstance().getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // False when there is no active network.
        return connectivity.activeNetworkInfo?.isConnected == true
    }

    fun isConnectedToWifi(): Boolean {
        val connectivity = FlipboardManager.getInstance().getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetworkInfo
        // Only a connected Wi-Fi network counts; mobile or other network types return false.
        return network != null && network.isConnected && network.type == ConnectivityManager.TYPE_WIFI
    }

    /** The user's setting for loading content over mobile data ("enabled" or "disabled"). */
    fun getMobileDataSetting(): String? = FlipboardManager.getInstance().sharedPrefs.getString("mobile_data", "enabled")
}
