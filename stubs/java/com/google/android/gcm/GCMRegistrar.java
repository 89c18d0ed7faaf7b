/*
 * Stand-in for the GCM client library (com.google.android.gcm): push registration through
 * Google's servers, which can't be had here. Only the members the game calls. register answers
 * as GCM would, with a new random registration id sent to this package as a REGISTRATION
 * broadcast (GCMBroadcastReceiver hands it to the app's GCMBaseIntentService); unregister sends
 * the "unregistered" broadcast. State is kept in SharedPreferences named "GCMRegistrar".
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

public final class GCMRegistrar {
	static final String TAG = "GCMRegistrar";

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private static final String PREFS = "GCMRegistrar";
	private static final String KEY_REG_ID = "regId";
	private static final String KEY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/** Throws UnsupportedOperationException on a system too old for GCM (before API 8). */
	public static void checkDevice(Context context) {
		Log.d(TAG, "checkDevice sdk=" + Build.VERSION.SDK_INT);
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("GCM needs API 8, device has " + Build.VERSION.SDK_INT);
		}
	}

	/** Throws IllegalStateException unless this package declares GCMBroadcastReceiver. */
	public static void checkManifest(Context context) throws PackageManager.NameNotFoundException {
		String pkg = context.getPackageName();
		ActivityInfo[] receivers = context.getPackageManager()
				.getPackageInfo(pkg, PackageManager.GET_RECEIVERS).receivers;
		boolean found = false;
		if (receivers != null) {
			for (ActivityInfo receiver : receivers) {
				found |= GCMBroadcastReceiver.class.getName().equals(receiver.name);
			}
		}
		Log.d(TAG, "checkManifest package=" + pkg + " receiver=" + found);
		if (!found) {
			throw new IllegalStateException("no " + GCMBroadcastReceiver.class.getName() + " in the manifest of " + pkg);
		}
	}

	/** The stored registration id, or "" when not registered. */
	public static String getRegistrationId(Context context) {
		String regId = prefs(context).getString(KEY_REG_ID, "");
		Log.d(TAG, "getRegistrationId -> " + regId);
		return regId;
	}

	public static void register(Context context, String... senderIds) {
		String regId = UUID.randomUUID().toString();
		Log.d(TAG, "register senderIds=" + Arrays.toString(senderIds) + " -> " + regId);
		send(context, new Intent(ACTION_REGISTRATION).putExtra("registration_id", regId));
	}

	public static void unregister(Context context) {
		Log.d(TAG, "unregister");
		send(context, new Intent(ACTION_REGISTRATION).putExtra("unregistered", context.getPackageName()));
	}

	public static boolean isRegisteredOnServer(Context context) {
		boolean onServer = prefs(context).getBoolean(KEY_ON_SERVER, false);
		Log.d(TAG, "isRegisteredOnServer -> " + onServer);
		return onServer;
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		Log.d(TAG, "setRegisteredOnServer " + flag);
		prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
	}

	/** Nothing is held between calls, so there is nothing to release. */
	public static void onDestroy(Context context) {
		Log.d(TAG, "onDestroy");
	}

	/**
	 * Stores a registration id ("" clears it) and returns the previous one. A new id is not yet
	 * known to the app's server, so the registered-on-server flag is cleared with it.
	 */
	static String setRegistrationId(Context context, String regId) {
		SharedPreferences prefs = prefs(context);
		String old = prefs.getString(KEY_REG_ID, "");
		SharedPreferences.Editor editor = prefs.edit().putString(KEY_REG_ID, regId);
		if (regId.length() > 0) {
			editor.putBoolean(KEY_ON_SERVER, false);
		}
		editor.commit();
		Log.d(TAG, "setRegistrationId " + regId + " (was " + old + ")");
		return old;
	}

	private static void send(Context context, Intent intent) {
		context.sendBroadcast(intent.setPackage(context.getPackageName()));
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
