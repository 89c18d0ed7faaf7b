/* Stand-in for the Facebook Android SDK (com.facebook.login): a sign-in service that needs
 * Facebook's servers and login screens, which can't be had here. A login starts
 * com.facebook.FacebookActivity for result on the given activity; its RESULT_OK, reaching the
 * registered callback through CallbackManager.onActivityResult, makes the current AccessToken:
 * a made-up token string holding the permissions granted so far plus those asked, for the same
 * user (or a new one when logged out). */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {

	private static final int REQUEST_CODE = 0xFB01;
	private static final LoginManager instance = new LoginManager();

	private LoginBehavior behavior = LoginBehavior.SSO_WITH_FALLBACK;
	private final Set<String> asked = new HashSet<String>();

	public static LoginManager getInstance() {
		return instance;
	}

	public void setLoginBehavior(LoginBehavior behavior) {
		Log.d(FacebookSdk.TAG, "LoginManager.setLoginBehavior " + behavior);
		this.behavior = behavior;
	}

	public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
		Log.d(FacebookSdk.TAG, "LoginManager.registerCallback");
		manager.register(REQUEST_CODE, callback, new CallbackManager.Outcome<LoginResult>() {
			@Override
			public LoginResult of(Intent data) {
				AccessToken old = AccessToken.getCurrentAccessToken();
				Set<String> granted = new HashSet<String>(asked);
				if (old != null) {
					granted.addAll(old.getPermissions());
				}
				AccessToken token = new AccessToken("token-" + FacebookSdk.newId(),
						old != null ? old.getUserId() : FacebookSdk.newId(), granted);
				AccessToken.setCurrentAccessToken(token);
				return new LoginResult(token);
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		logIn("logInWithReadPermissions", activity, permissions);
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		logIn("logInWithPublishPermissions", activity, permissions);
	}

	private void logIn(String call, Activity activity, Collection<String> permissions) {
		Log.d(FacebookSdk.TAG, "LoginManager." + call + " " + permissions + " behavior=" + behavior
				+ " requestCode=" + REQUEST_CODE);
		asked.clear();
		asked.addAll(permissions);
		activity.startActivityForResult(new Intent(activity, FacebookActivity.class), REQUEST_CODE);
	}

	public void logOut() {
		Log.d(FacebookSdk.TAG, "LoginManager.logOut");
		AccessToken.setCurrentAccessToken(null);
	}
}
