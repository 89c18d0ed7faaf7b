/* Stand-in for the Facebook Android SDK (com.facebook.share.widget): app invites need Facebook's
 * servers and screens, which can't be had here. It can always be shown; a success carries a
 * Bundle with "completed" true. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog extends ContentDialog<AppInviteContent, AppInviteDialog.Result> {

	public static final class Result {
		private final Bundle data;

		Result(Bundle data) {
			this.data = data;
		}

		public Bundle getData() {
			return data;
		}

		@Override
		public String toString() {
			return "AppInviteDialog.Result{" + data + "}";
		}
	}

	public AppInviteDialog(Activity activity) {
		super(activity, 0xFB03);
	}

	public static boolean canShow() {
		Log.d(FacebookSdk.TAG, "AppInviteDialog.canShow true");
		return true;
	}

	@Override
	public Result of(Intent data) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("completed", true);
		return new Result(bundle);
	}
}
