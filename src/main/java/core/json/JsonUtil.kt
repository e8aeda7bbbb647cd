/*
 * Shares one Gson instance for reading and writing JSON. The readers return null for null input or
 * on a JsonParseException, and byte input is decoded as UTF-8 first.
 */
package core.json

import com.google.gson.Gson
import com.google.gson.JsonParseException

/** The app's one JSON reader/writer. Unparsable input gives null. */
object JsonUtil {
    @JvmField
    val gson = Gson()

    @JvmStatic
    fun <T> fromJson(json: String?, type: Class<T>): T? = try {
        if (json == null) null else gson.fromJson(json, type)
    } catch (e: JsonParseException) {
        null
    }

    @JvmStatic
    fun <T> fromJson(json: ByteArray, type: Class<T>): T? = fromJson(String(json, Charsets.UTF_8), type)

    @JvmStatic
    fun toJson(value: Any?): String = gson.toJson(value)
}
