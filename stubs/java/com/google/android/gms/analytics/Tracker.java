/* Stand-in for Google Analytics for Android (com.google.android.gms.analytics): an analytics
 * service that reports to Google's servers, which can't be reached from here, and is not served.
 * A tracker keeps its tracking id, flags and screen name, and logs each hit it is sent (the map
 * its builder built), one line under "GoogleAnalytics". */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
        Log.i(GoogleAnalytics.TAG, "Tracker(" + mTrackingId + ").enableExceptionReporting(" + enable + ")");
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        Log.i(GoogleAnalytics.TAG, "Tracker(" + mTrackingId + ").enableAdvertisingIdCollection(" + enable + ")");
    }

    public void enableAutoActivityTracking(boolean enable) {
        Log.i(GoogleAnalytics.TAG, "Tracker(" + mTrackingId + ").enableAutoActivityTracking(" + enable + ")");
    }

    /** Kept on the tracker: every later hit carries it. */
    public void setScreenName(String screenName) {
        mScreenName = screenName;
        Log.i(GoogleAnalytics.TAG, "Tracker(" + mTrackingId + ").setScreenName(" + screenName + ")");
    }

    public void send(Map<String, String> hit) {
        Log.i(GoogleAnalytics.TAG, "Tracker(" + mTrackingId + ").send(screen=" + mScreenName + "," + hit + ")");
    }
}
