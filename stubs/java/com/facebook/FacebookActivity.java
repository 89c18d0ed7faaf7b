/* Stand-in for the Facebook Android SDK (com.facebook): its login and dialog screens need
 * Facebook's servers, which can't be had here. Login and the dialogs start this activity for
 * result; it finishes at once with RESULT_OK. */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class FacebookActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(FacebookSdk.TAG, "FacebookActivity.onCreate: finishing with RESULT_OK");
		setResult(RESULT_OK);
		finish();
	}
}
