/*
 * Stand-in for Google Play services' advertising id (com.google.android.gms.ads.identifier):
 * an ad service that is not served here. This device's advertising id is a random UUID made
 * once and kept in SharedPreferences named "AdvertisingIdClient".
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class AdvertisingIdClient {
	private static final String TAG = "AdvertisingIdClient";

	public static final class Info {
		private final String mId;

		Info(String id) {
			mId = id;
		}

		public String getId() {
			return mId;
		}
	}

	public static synchronized Info getAdvertisingIdInfo(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("AdvertisingIdClient", Context.MODE_PRIVATE);
		String id = prefs.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("id", id).commit();
		}
		Log.d(TAG, "getAdvertisingIdInfo -> " + id);
		return new Info(id);
	}
}
