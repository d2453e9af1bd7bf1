// Stand-in for the TalkingData analytics SDK's TCAgent: the analytics sink app.util.Analytics writes to.
// Events are recorded in EVENTS (readable by tests) instead of being sent; LOG_ON also logs them.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TCAgent {

    public static boolean LOG_ON = true;

    /** Every event received, oldest first. Tests read (and may clear) it. */
    public static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<Event>());

    /** The settings as last given; readable by tests. */
    public static volatile String appId;
    public static volatile String channel;
    public static volatile boolean reportUncaughtExceptions;

    public static void init(Context context, String appId, String channel) {
        TCAgent.appId = appId;
        TCAgent.channel = channel;
    }

    public static void setReportUncaughtExceptions(boolean report) {
        reportUncaughtExceptions = report;
    }

    public static void onEvent(Context context, String eventId) {
        record(eventId, null, null);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record(eventId, label, null);
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, ?> params) {
        record(eventId, label, params);
    }

    private static void record(String eventId, String label, Map<String, ?> params) {
        Event event = new Event(eventId, label, params);
        EVENTS.add(event);
        if (LOG_ON) {
            Log.d("TCAgent", event.toString());
        }
    }

    /** One recorded event: its id, its label (or null) and its parameters (empty when none). */
    public static final class Event {
        public final String eventId;
        public final String label;
        public final Map<String, Object> params;

        Event(String eventId, String label, Map<String, ?> params) {
            this.eventId = eventId;
            this.label = label;
            Map<String, Object> copy = new LinkedHashMap<>();
            if (params != null) {
                copy.putAll(params);
            }
            this.params = Collections.unmodifiableMap(copy);
        }

        @Override
        public String toString() {
            return eventId + (label == null ? "" : " [" + label + "]") + (params.isEmpty() ? "" : " " + params);
        }
    }
}
