/*
 * Wraps each call made through an OkHttp client. It notes the request's URL, method, start time
 * and body, lets the chain proceed, then adds the status and response body, or the exception text
 * on an I/O failure.
 */
package flipboard.io

import flipboard.model.RequestLogEntry
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer
import java.io.IOException

/** Records every request that goes through the client into the store, with its status and bodies. */
class RequestLogInterceptor(private val store: RequestLogStore) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val entry = RequestLogEntry()
        entry.url = request.url().toString()
        entry.method = request.method()
        entry.startTimeUTC = System.currentTimeMillis()
        // The body is written into a buffer and read back as UTF-8; a request without a body
        // leaves null.
        entry.requestBody = request.body()?.let { body -> Buffer().also { body.writeTo(it) }.readUtf8() }
        try {
            val response = chain.proceed(request)
            entry.status = response.code()
            // peekBody copies up to the whole body without consuming it, so the caller can still
            // read the response.
            entry.responseBody = response.peekBody(Long.MAX_VALUE).string()
            return response
        } catch (e: IOException) {
            entry.responseBody = e.toString()
            throw e
        } finally {
            // The entry is stored whether the call succeeded or failed.
            store.add(entry)
        }
    }
}
