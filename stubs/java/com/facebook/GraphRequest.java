/* Stand-in for the Facebook Android SDK (com.facebook): Graph requests need Facebook's servers,
 * which can't be had here. They are answered in process from the request's token, through the
 * callback posted on the main thread: GET me gives the user's id and name (plus a picture object
 * when "fields" asks for one), GET me/friends and me/invitable_friends an empty "data" list,
 * POST me/feed a new post id; without a token, or for any other path, a FacebookRequestError. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	/** A size modifier of a field, e.g. width(160). */
	private static final Pattern MODIFIER = Pattern.compile("(\\w+)\\((\\d+)\\)");

	private final AccessToken token;
	private final String path;
	private final HttpMethod method;
	private final Callback callback;
	private Bundle params;

	public GraphRequest(AccessToken token, String path, Bundle params, HttpMethod method, Callback callback) {
		this.token = token;
		this.path = path;
		this.params = params == null ? new Bundle() : params;
		this.method = method == null ? HttpMethod.GET : method;
		this.callback = callback;
		Log.d(FacebookSdk.TAG, "GraphRequest " + this.method + " " + path + " params=" + this.params + " token="
				+ (token == null ? null : token.getToken()));
	}

	public static GraphRequest newMeRequest(AccessToken token, final GraphJSONObjectCallback callback) {
		return new GraphRequest(token, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				callback.onCompleted(response.getJSONObject(), response);
			}
		});
	}

	public static GraphRequest newGraphPathRequest(AccessToken token, String path, Callback callback) {
		return new GraphRequest(token, path, null, HttpMethod.GET, callback);
	}

	public static GraphRequest newMyFriendsRequest(AccessToken token, final GraphJSONArrayCallback callback) {
		return new GraphRequest(token, "me/friends", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				JSONObject json = response.getJSONObject();
				callback.onCompleted(json == null ? null : json.optJSONArray("data"), response);
			}
		});
	}

	public void setParameters(Bundle params) {
		Log.d(FacebookSdk.TAG, "GraphRequest.setParameters " + path + " " + params);
		this.params = params;
	}

	/**
	 * Unlike the SDK, whose executeAsync returns a GraphRequestAsyncTask and sends the request on
	 * a background thread, this one builds the answer at once on the calling thread and returns
	 * nothing; only the callback is put off to the main looper.
	 */
	public void executeAsync() {
		Log.d(FacebookSdk.TAG, "GraphRequest.executeAsync " + method + " " + path + " params=" + params);
		final GraphResponse response = answer();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Log.d(FacebookSdk.TAG, "GraphRequest answer " + method + " " + path + ": " + response);
				callback.onCompleted(response);
			}
		});
	}

	private GraphResponse answer() {
		if (token == null) {
			return new GraphResponse(null, new FacebookRequestError(190, "no access token"));
		}
		String node = path.startsWith("/") ? path.substring(1) : path;
		String id = token.getUserId();
		JSONObject json = new JSONObject();
		try {
			if (method == HttpMethod.GET && node.equals("me")) {
				json.put("id", id);
				json.put("name", "User " + id);
				String fields = params == null ? null : params.getString("fields");
				// Only picture entries of "fields" are read, and id and name are always put in,
				// whereas the Graph API answers with just the fields asked for, plus id.
				for (String field : fields == null ? new String[0] : fields.split(",")) {
					if (field.startsWith("picture")) {
						JSONObject data = new JSONObject();
						data.put("url", "https://graph.facebook.com/" + id + "/picture");
						Matcher m = MODIFIER.matcher(field);
						while (m.find()) {
							data.put(m.group(1), Integer.parseInt(m.group(2)));
						}
						json.put("picture", new JSONObject().put("data", data));
					}
				}
			} else if (method == HttpMethod.GET && (node.equals("me/friends") || node.equals("me/invitable_friends"))) {
				json.put("data", new JSONArray());
			} else if (method == HttpMethod.POST && node.equals("me/feed")) {
				json.put("id", id + "_" + FacebookSdk.newId());
			} else {
				return new GraphResponse(null, new FacebookRequestError(100, "unknown path " + method + " " + path));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return new GraphResponse(json, null);
	}
}
