/*
 * Builds a one-shot image request: the chained setters on Load record the crop, the placeholder
 * and the URL, and into starts the work. The download and decode run on an I/O thread through one
 * shared OkHttpClient, made on first use. The bitmap is set on the view on the main thread,
 * rounded into a circle when circleCrop was called.
 */
package flipboard.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/** Loads an image over HTTP off the main thread: `with(ctx).circleCrop().placeholder(id).load(url).into(view)`. */
object ImageLoader {
    private val client by lazy { OkHttpClient() }
    private val log = FlipboardLog.create("images")

    fun with(context: Context) = Load(context)

    class Load internal constructor(private val context: Context) {
        private var circle = false
        private var placeholder = 0
        private var url: String? = null

        fun circleCrop() = apply { circle = true }
        fun placeholder(drawableRes: Int) = apply { placeholder = drawableRes }
        fun load(url: String?) = apply { this.url = url }

        /** Shows the placeholder at once; the image replaces it once loaded, a failed load keeps it. */
        fun into(view: ImageView) {
            if (placeholder != 0) view.setImageResource(placeholder)
            // With no URL only the placeholder is shown.
            val url = url ?: return
            Single.fromCallable { fetch(url) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bitmap ->
                    view.setImageDrawable(RoundedBitmapDrawableFactory.create(context.resources, bitmap).apply { isCircular = circle })
                }, { log.warning("Could not load %s: %s", url, it) })
        }
    }

    /**
     * A non-success status and a body that BitmapFactory cannot decode both throw IOException,
     * which into logs as a warning; use closes the response either way.
     */
    private fun fetch(url: String): Bitmap = client.newCall(Request.Builder().url(url).build()).execute().use { response ->
        if (!response.isSuccessful) throw IOException("HTTP ${response.code()} for $url")
        BitmapFactory.decodeStream(response.body()!!.byteStream()) ?: throw IOException("Not an image: $url")
    }
}
