/* Stand-in for the TalkingData Game Analytics SDK (com.tendcloud.tenddata): an analytics service
 * that reports to TalkingData's servers, which can't be reached from here, and is not served.
 * Sends nothing: logs each call with its values, one line under "TalkingData". */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class TalkingDataGA {
    static final String TAG = "TalkingData";

    /** Made once per process: this device's id for accounts without a user id. */
    private static final String sDeviceId = UUID.randomUUID().toString();

    public static void init(Context context, String appId, String channelId) {
        Log.i(TAG, "init(" + context + "," + appId + "," + channelId + ")");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume(" + activity + ")");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause(" + activity + ")");
    }

    public static void onEvent(String eventId, Map<String, Object> eventData) {
        Log.i(TAG, "onEvent(" + eventId + "," + eventData + ")");
    }

    public static String getDeviceId() {
        return sDeviceId;
    }
}
