/* Stand-in for the Facebook Android SDK (com.facebook): a sign-in service that needs Facebook's
 * servers, which can't be had here. Login and the dialogs register here under their request code;
 * the activity result of FacebookActivity reaches their callback only through onActivityResult:
 * an "error" string extra is onError, else RESULT_OK is onSuccess, anything else onCancel. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

	/** The result extra that makes an outcome an error (its value is the message). */
	public static final String EXTRA_ERROR = "error";

	/** Makes the success result of a RESULT_OK outcome. */
	public interface Outcome<T> {
		T of(Intent data);
	}

	private final Map<Integer, Entry<?>> entries = new HashMap<Integer, Entry<?>>();

	public <T> void register(int requestCode, FacebookCallback<T> callback, Outcome<T> outcome) {
		Log.d(FacebookSdk.TAG, "CallbackManager.register requestCode=" + requestCode);
		entries.put(requestCode, new Entry<T>(callback, outcome));
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Entry<?> entry = entries.get(requestCode);
		String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
		Log.d(FacebookSdk.TAG, "CallbackManager.onActivityResult requestCode=" + requestCode + " resultCode="
				+ resultCode + " error=" + error + (entry == null ? " (no callback)" : ""));
		if (entry == null) {
			return false;
		}
		entry.deliver(resultCode, data, error);
		return true;
	}

	private static class Entry<T> {
		private final FacebookCallback<T> callback;
		private final Outcome<T> outcome;

		Entry(FacebookCallback<T> callback, Outcome<T> outcome) {
			this.callback = callback;
			this.outcome = outcome;
		}

		void deliver(int resultCode, Intent data, String error) {
			if (error != null) {
				callback.onError(new FacebookException(error));
			} else if (resultCode == Activity.RESULT_OK) {
				T result = outcome.of(data);
				Log.d(FacebookSdk.TAG, "CallbackManager success " + result);
				callback.onSuccess(result);
			} else {
				callback.onCancel();
			}
		}
	}

	public static class Factory {
		public static CallbackManager create() {
			Log.d(FacebookSdk.TAG, "CallbackManager.Factory.create");
			return new CallbackManager();
		}
	}
}
