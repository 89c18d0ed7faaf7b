/* Stand-in for the Facebook Android SDK (com.facebook): a sign-in service that needs Facebook's
 * servers and login screens, which can't be had here. Only the members the game's Facebook bridge
 * calls; logins, dialogs and Graph requests are answered in process. */
package com.facebook;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.atomic.AtomicLong;

public final class FacebookSdk {

	/** The one log tag of every stand-in call. */
	public static final String TAG = "FacebookSdk";

	private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

	public static void sdkInitialize(Context context) {
		Log.d(TAG, "sdkInitialize " + (context == null ? null : context.getPackageName()));
	}

	/** A new made-up numeric id (users, tokens, posts, requests); stand-in only. */
	public static String newId() {
		return String.valueOf(ids.incrementAndGet());
	}
}
