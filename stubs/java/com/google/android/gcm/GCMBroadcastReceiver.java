/*
 * Stand-in for the GCM client library (com.google.android.gcm): push registration through
 * Google's servers, which can't be had here. The manifest declares this receiver for GCM's
 * REGISTRATION and RECEIVE actions; it starts the app's GCM intent service with each intent's
 * action and extras.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "GCMBroadcastReceiver";

	@Override
	public final void onReceive(Context context, Intent intent) {
		String service = getGCMIntentServiceClassName(context);
		Log.d(TAG, "onReceive action=" + intent.getAction() + " extras=" + intent.getExtras() + " -> " + service);
		Intent start = new Intent(intent.getAction()).setClassName(context, service);
		if (intent.getExtras() != null) {
			start.putExtras(intent.getExtras());
		}
		context.startService(start);
	}

	/** The app's subclass of GCMBaseIntentService, as declared in its manifest. */
	protected String getGCMIntentServiceClassName(Context context) {
		return "com.minelor.engine.GCMIntentService";
	}
}
