/* Stand-in for the Facebook Android SDK (com.facebook): a sign-in service that needs Facebook's
 * servers, which can't be had here. The current token lives in memory only; a login through
 * LoginManager makes it, logOut clears it. */
package com.facebook;

import android.util.Log;

import java.util.Collections;
import java.util.Set;

public final class AccessToken {

	private static AccessToken current;

	private final String token;
	private final String userId;
	private final Set<String> permissions;

	public AccessToken(String token, String userId, Set<String> permissions) {
		this.token = token;
		this.userId = userId;
		this.permissions = Collections.unmodifiableSet(permissions);
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		Log.d(FacebookSdk.TAG, "setCurrentAccessToken " + token);
		current = token;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public Set<String> getPermissions() {
		return permissions;
	}

	@Override
	public String toString() {
		return "AccessToken{token=" + token + ", userId=" + userId + ", permissions=" + permissions + "}";
	}
}
