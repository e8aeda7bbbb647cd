/*
 * Turns one logged network request into readable text: format puts the method and URL on the first
 * line, then a status line, then each body passed through pretty.
 */
package shared.util;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import flipboard.model.RequestLogEntry;

/** Text of a logged request: method, URL, status and both bodies, JSON bodies pretty-printed. */
public final class RequestLogFormatter {
    private RequestLogFormatter() {
    }

    public static String format(RequestLogEntry entry) {
        // A status of 0 is printed as no response rather than as a number.
        return entry.method + " " + entry.url
                + "\nStatus: " + (entry.status == 0 ? "no response" : String.valueOf(entry.status))
                + "\n\nRequest body:\n" + pretty(entry.requestBody)
                + "\n\nResponse body:\n" + pretty(entry.responseBody);
    }

    /**
     * Missing or empty bodies read (none). JSON objects and arrays are re-indented, so {"a":1}
     * spans several lines, while a bare value such as 42, or text that fails to parse, comes back
     * unchanged.
     */
    static String pretty(String body) {
        if (body == null || body.isEmpty()) {
            return "(none)";
        }
        try {
            JsonElement json = JsonParser.parseString(body);
            return json.isJsonObject() || json.isJsonArray() ? new GsonBuilder().setPrettyPrinting().create().toJson(json) : body;
        } catch (JsonParseException e) {
            return body;
        }
    }
}
