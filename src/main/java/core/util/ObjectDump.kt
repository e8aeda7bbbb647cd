package core.util

import core.json.JsonUtil
import org.json.JSONException
import org.json.JSONObject

/** Readable text of an object's fields (through its JSON form). */
object ObjectDump {
    @JvmStatic
    fun toText(value: Any?): CharSequence {
        if (value == null) return "null"
        val json = JsonUtil.toJson(value)
        return try {
            JSONObject(json).toString(2)
        } catch (e: JSONException) {
            json
        }
    }
}
