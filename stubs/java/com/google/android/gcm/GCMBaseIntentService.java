/*
 * Stand-in for the GCM client library (com.google.android.gcm): push registration through
 * Google's servers, which can't be had here. The app's GCM service extends this IntentService;
 * it turns GCM's intents (REGISTRATION and RECEIVE, as GCMBroadcastReceiver hands them on) into
 * the callbacks below.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;

public abstract class GCMBaseIntentService extends IntentService {
	private static final String TAG = "GCMBaseIntentService";

	private final String[] mSenderIds;

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
		mSenderIds = senderIds;
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total) {
	}

	/** Returns whether to retry the registration; the base always does. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		Log.d(TAG, "onHandleIntent action=" + action + " extras=" + intent.getExtras());
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			String regId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (intent.getStringExtra("unregistered") != null) {
				onUnregistered(context, GCMRegistrar.setRegistrationId(context, ""));
			} else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
				boolean retry = onRecoverableError(context, error);
				Log.d(TAG, "recoverable error " + error + ", retry=" + retry + " senderIds=" + Arrays.toString(mSenderIds));
				if (retry) {
					GCMRegistrar.register(context, mSenderIds);
				}
			} else if (error != null) {
				onError(context, error);
			}
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				int total = 0;
				String deleted = intent.getStringExtra("total_deleted");
				if (deleted != null) {
					total = Integer.parseInt(deleted);
				}
				onDeletedMessages(context, total);
			} else {
				onMessage(context, intent);
			}
		}
	}
}
