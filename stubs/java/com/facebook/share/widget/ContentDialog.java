/* Stand-in for the Facebook Android SDK (com.facebook.share.widget): its dialogs need Facebook's
 * servers and screens, which can't be had here. The common part of the stand-in dialogs: show
 * starts com.facebook.FacebookActivity for result on the given activity, and the outcome reaches
 * the registered callback through CallbackManager.onActivityResult under the dialog's request code. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

abstract class ContentDialog<CONTENT, RESULT> implements CallbackManager.Outcome<RESULT> {

	private final Activity activity;
	private final int requestCode;

	ContentDialog(Activity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}

	public void registerCallback(CallbackManager manager, FacebookCallback<RESULT> callback) {
		Log.d(FacebookSdk.TAG, getClass().getSimpleName() + ".registerCallback requestCode=" + requestCode);
		manager.register(requestCode, callback, this);
	}

	public void show(CONTENT content) {
		Log.d(FacebookSdk.TAG, getClass().getSimpleName() + ".show " + content + " requestCode=" + requestCode);
		activity.startActivityForResult(new Intent(activity, FacebookActivity.class), requestCode);
	}
}
