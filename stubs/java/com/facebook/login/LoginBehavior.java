/* Stand-in for the Facebook Android SDK (com.facebook.login): a sign-in service that needs
 * Facebook's servers, which can't be had here. */
package com.facebook.login;

public enum LoginBehavior {
	SSO_WITH_FALLBACK, SUPPRESS_SSO
}
