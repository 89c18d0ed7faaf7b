/* Stand-in for the Facebook Android SDK (com.facebook): a sign-in service that needs Facebook's
 * servers, which can't be had here. */
package com.facebook;

public enum HttpMethod {
	GET, POST
}
