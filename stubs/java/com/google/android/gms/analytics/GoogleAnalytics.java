/* Stand-in for Google Analytics for Android (com.google.android.gms.analytics): an analytics
 * service that reports to Google's servers, which can't be reached from here, and is not served.
 * Sends nothing: makes trackers and logs each call with its values, one line under "GoogleAnalytics". */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    static final String TAG = "GoogleAnalytics";

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        Log.i(TAG, "getInstance(" + context + ")");
        if (sInstance == null)
            sInstance = new GoogleAnalytics();
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        Log.i(TAG, "newTracker(" + trackingId + ")");
        return new Tracker(trackingId);
    }
}
