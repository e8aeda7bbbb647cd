/*
 * Builds one analytics event: create it with an action and category, attach data with set, then
 * call submit. Submitting appends the event to the shared submitted list and logs it as sent or
 * queued. The data map keeps keys in the order they were first set, so toString prints them in
 * that order.
 */
package flipboard.toolbox.usage;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One analytics event: create, set its data, submit. Submitted events are kept in {@link #submitted}. */
public class UsageEvent {
    public enum EventAction { exit, enter, tap_action, reload, viewed }

    public enum EventCategory { firstlaunch, general, toc, section, item }

    public enum CommonEventData { target_id, type, nav_from, time_spent, success, method, url, partner_id, item_type, section_id, page_num, flip_count }

    public enum EventDataType { curation_edu, connect, category_selector, home_tab, edit_title_description, delete }

    public enum MethodEventData { anonymous_user, existing_user, unknown, new_user }

    /** Every submitted event, oldest first. */
    public static final List<UsageEvent> submitted = Collections.synchronizedList(new ArrayList<UsageEvent>());

    public final EventAction action;
    public final EventCategory category;
    /**
     * Insertion-ordered; setting an existing key again replaces its value but keeps its position.
     */
    public final Map<CommonEventData, Object> data = new LinkedHashMap<>();
    /**
     * Taken when the event is created, not when it is submitted.
     */
    public final long time = System.currentTimeMillis();
    /**
     * Records only the sendNow choice given to submit.
     */
    public boolean sentNow;

    UsageEvent(EventAction action, EventCategory category) {
        this.action = action;
        this.category = category;
    }

    public static UsageEvent create(EventAction action, EventCategory category) {
        return new UsageEvent(action, category);
    }

    /** A null value removes the key. */
    public UsageEvent set(CommonEventData key, Object value) {
        if (value == null) {
            data.remove(key);
        } else {
            data.put(key, value);
        }
        return this;
    }

    public Object get(CommonEventData key) {
        return data.get(key);
    }

    /**
     * Queues the event with the next batch instead of sending it at once.
     */
    public void submit() {
        submit(false);
    }

    /** @param sendNow send at once instead of with the next batch */
    public void submit(boolean sendNow) {
        this.sentNow = sendNow;
        // Submitting the same event twice adds it to the list twice.
        submitted.add(this);
        Log.i("usage", (sendNow ? "sent " : "queued ") + this);
    }

    @Override
    public String toString() {
        // For example, a follow from User prints "section/tap_action {type=follow, section_id=…,
        // nav_from=…}".
        return category + "/" + action + " " + data;
    }
}
