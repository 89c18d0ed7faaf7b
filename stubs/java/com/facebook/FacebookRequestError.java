/* Stand-in for the Facebook Android SDK (com.facebook): a sign-in service that needs Facebook's
 * servers, which can't be had here. The error of a Graph request answered in process. */
package com.facebook;

public final class FacebookRequestError {

	private final int code;
	private final String message;

	FacebookRequestError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString() {
		return "FacebookRequestError{code=" + code + ", message=" + message + "}";
	}
}
