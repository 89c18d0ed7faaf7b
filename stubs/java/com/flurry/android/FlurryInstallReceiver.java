/* Stand-in for the Flurry Analytics SDK (com.flurry.android): an analytics service that reports
 * to Flurry's servers, which can't be reached from here. The install receiver only logs the
 * intent it gets (its action, data and extras, such as an install referrer). */
package com.flurry.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class FlurryInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(FlurryAgent.TAG, "FlurryInstallReceiver.onReceive(" + intent
                + (intent != null && intent.getExtras() != null ? " extras=" + intent.getExtras() : "") + ")");
    }
}
