package app.util;

import android.content.Context;

import com.tendcloud.tenddata.TCAgent;

import java.util.Map;

/**
 * Counts user events into TalkingData (TCAgent).
 */
public class Analytics {

    public static void trackEvent(Context context, String eventId, Map<String, Object> params) {
        TCAgent.onEvent(context, eventId, null, params);
    }

    public static void onEvent(Context context, String eventId) {
        TCAgent.onEvent(context, eventId);
    }

    public static void logEvent(Context context, String eventId) {
        TCAgent.onEvent(context, eventId);
    }

    public static void logEvent(Context context, String eventId, String label) {
        TCAgent.onEvent(context, eventId, label);
    }

    public static void onEventValue(Context context, String eventId, String value) {
        TCAgent.onEvent(context, eventId, value);
    }
}
