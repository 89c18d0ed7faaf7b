/* Stand-in for the Facebook Android SDK (com.facebook.share.widget): game requests need
 * Facebook's servers and screens, which can't be had here. Any content can be shown; a success
 * carries a new request id. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog extends ContentDialog<GameRequestContent, GameRequestDialog.Result> {

	public static final class Result {
		private final String requestId;

		Result(String requestId) {
			this.requestId = requestId;
		}

		public String getRequestId() {
			return requestId;
		}

		@Override
		public String toString() {
			return "GameRequestDialog.Result{requestId=" + requestId + "}";
		}
	}

	public GameRequestDialog(Activity activity) {
		super(activity, 0xFB04);
	}

	public boolean canShow(GameRequestContent content) {
		Log.d(FacebookSdk.TAG, "GameRequestDialog.canShow " + content + " true");
		return true;
	}

	@Override
	public Result of(Intent data) {
		return new Result(FacebookSdk.newId());
	}
}
