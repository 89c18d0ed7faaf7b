/* Stand-in for the Flurry Analytics SDK (com.flurry.android): an analytics service that reports
 * to Flurry's servers, which can't be reached from here; the served SDK also lacks the called
 * init, setFlurryAgentListener, setLogEnabled and setLogLevel. Told when a session starts. */
package com.flurry.android;

public interface FlurryAgentListener {
    void onSessionStarted();
}
