/* Stand-in for the Facebook Android SDK (com.facebook): a sign-in service that needs Facebook's
 * servers, which can't be had here. The outcome of a login or dialog, delivered by CallbackManager. */
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
