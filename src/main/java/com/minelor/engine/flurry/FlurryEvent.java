/*
 * Collects string parameters for an analytics event, then logs them with FlurryAgent under an
 * event id on the game activity's UI thread.
 */
package com.minelor.engine.flurry;

import com.flurry.android.FlurryAgent;
import com.minelor.engine.GameActivity;

import java.util.HashMap;

public class FlurryEvent {

	private static final String TAG = "FlurryEvent";
	
	private static final boolean DEBUG = false;

	private HashMap<String, String> args = null;
	
	public FlurryEvent() {
		args = new HashMap<String, String>();
	}

	/**
	 * A repeated key replaces the earlier value.
	 */
	public void addEvent(String key, String value) {
		args.put(key, value);
	}
	
	public void sendEvent(final String eventId) {
		GameActivity.gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				FlurryAgent.logEvent(eventId, args);
			}
		});
	}
}
