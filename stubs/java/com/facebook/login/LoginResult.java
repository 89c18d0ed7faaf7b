/* Stand-in for the Facebook Android SDK (com.facebook.login): a sign-in service that needs
 * Facebook's servers, which can't be had here. The success of a login: the new current token. */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

	private final AccessToken token;

	LoginResult(AccessToken token) {
		this.token = token;
	}

	@Override
	public String toString() {
		return "LoginResult{" + token + "}";
	}
}
