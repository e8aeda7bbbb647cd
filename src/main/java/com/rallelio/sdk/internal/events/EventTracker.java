/*
 * Keeps every tracked event in memory, in call order, as a name paired with an insertion-ordered
 * property map, and writes each event to the info log. It offers two ways to build the map:
 * alternating key and value strings, or a promotion source token plus Pair properties.
 */
package com.rallelio.sdk.internal.events;

import android.util.Log;

import com.rallelio.sdk.internal.functional.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Records each tracked event with its properties and logs it (the vendor's analytics is not rebuilt). */
public class EventTracker {
    private static final String TAG = "EventTracker";
    private final List<Pair<String, Map<String, Object>>> events = new ArrayList<>();

    public void trackEventWithProperties(String event, String... keysAndValues) {
        Map<String, Object> properties = new LinkedHashMap<>();
        // Reads pairs only while a value follows its key, so an odd trailing key is dropped: "a",
        // "1", "b" gives {a=1}.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            properties.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        record(event, properties);
    }

    @SafeVarargs
    public final void trackEventWithPromotionSourceToken(String event, String sourceToken, Pair<String, Object>... properties) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("promotion_source_token", sourceToken);
        for (Pair<String, Object> property : properties) {
            // A property keyed promotion_source_token overwrites the token put first, and a later
            // duplicate key overwrites an earlier one.
            map.put(property.first, property.second);
        }
        record(event, map);
    }

    private void record(String event, Map<String, Object> properties) {
        events.add(new Pair<>(event, properties));
        Log.i(TAG, event + " " + properties);
    }

    public List<Pair<String, Map<String, Object>>> getEvents() {
        return events;
    }
}
