/* Stand-in for the Flurry Analytics SDK (com.flurry.android): an analytics service that reports
 * to Flurry's servers, which can't be reached from here; the served SDK also lacks the called
 * init, setFlurryAgentListener, setLogEnabled and setLogLevel. Sends nothing: it keeps the session
 * and the open timed events, and logs each call with its values, one line under "FlurryAgent". */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class FlurryAgent {
    static final String TAG = "FlurryAgent";

    private static String sApiKey;
    private static FlurryAgentListener sListener;
    private static String sSessionId;
    /** Timed events begun and not yet ended, with their start time. */
    private static final Map<String, Long> sTimedEvents = new HashMap<String, Long>();

    public static void setFlurryAgentListener(FlurryAgentListener listener) {
        sListener = listener;
        Log.i(TAG, "setFlurryAgentListener(" + listener + ")");
    }

    public static void init(Context context, String apiKey) {
        sApiKey = apiKey;
        Log.i(TAG, "init(" + context + "," + apiKey + ")");
    }

    /** Begins a session unless one is running, and tells the listener. */
    public static void onStartSession(Context context) {
        Log.i(TAG, "onStartSession(" + context + ") apiKey=" + sApiKey);
        if (sSessionId == null) {
            sSessionId = Long.toString(System.currentTimeMillis());
            Log.i(TAG, "session started: " + sSessionId);
            if (sListener != null)
                sListener.onSessionStarted();
        }
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "onEndSession(" + context + ") session=" + sSessionId);
        sSessionId = null;
    }

    /** The running session's id, or null when none runs. */
    public static String getSessionId() {
        return sSessionId;
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "setUserId(" + userId + ")");
    }

    public static void setAge(int age) {
        Log.i(TAG, "setAge(" + age + ")");
    }

    /** 1 male, 0 female. */
    public static void setGender(byte gender) {
        Log.i(TAG, "setGender(" + gender + ")");
    }

    public static void setLogEnabled(boolean enabled) {
        Log.i(TAG, "setLogEnabled(" + enabled + ")");
    }

    public static void setLogLevel(int level) {
        Log.i(TAG, "setLogLevel(" + level + ")");
    }

    public static void onError(String errorId, String message, Throwable exception) {
        Log.i(TAG, "onError(" + errorId + "," + message + "," + exception + ")");
    }

    public static void logEvent(String eventId) {
        Log.i(TAG, "logEvent(" + eventId + ")");
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "logEvent(" + eventId + "," + parameters + ")");
    }

    public static void logEvent(String eventId, boolean timed) {
        Log.i(TAG, "logEvent(" + eventId + "," + timed + ")");
        beginTimed(eventId, timed);
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        Log.i(TAG, "logEvent(" + eventId + "," + parameters + "," + timed + ")");
        beginTimed(eventId, timed);
    }

    public static void endTimedEvent(String eventId) {
        Log.i(TAG, "endTimedEvent(" + eventId + ")" + endTimed(eventId));
    }

    public static void endTimedEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "endTimedEvent(" + eventId + "," + parameters + ")" + endTimed(eventId));
    }

    private static synchronized void beginTimed(String eventId, boolean timed) {
        if (timed)
            sTimedEvents.put(eventId, System.currentTimeMillis());
    }

    /** " after N ms" for a timed event that was begun, " not begun" otherwise. */
    private static synchronized String endTimed(String eventId) {
        Long start = sTimedEvents.remove(eventId);
        return start == null ? " not begun" : " after " + (System.currentTimeMillis() - start) + " ms";
    }
}
