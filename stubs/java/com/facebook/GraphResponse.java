/* Stand-in for the Facebook Android SDK (com.facebook): a sign-in service that needs Facebook's
 * servers, which can't be had here. The answer of a Graph request made in process: a JSON object
 * or an error. */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

	private final JSONObject json;
	private final FacebookRequestError error;

	GraphResponse(JSONObject json, FacebookRequestError error) {
		this.json = json;
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}

	public String getRawResponse() {
		return json == null ? null : json.toString();
	}

	public JSONObject getJSONObject() {
		return json;
	}

	@Override
	public String toString() {
		return error != null ? error.toString() : getRawResponse();
	}
}
