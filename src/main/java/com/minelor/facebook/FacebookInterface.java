/*
 * Bridges the Facebook Android SDK to the game's native code. Each public method checks login or
 * permission state and then moves the SDK work onto the main activity's UI thread. That work is a
 * login, a dialog or a Graph request, and its outcome always goes back through the native
 * handleFacebookResult as an action tag, a numeric error code and an optional result object. Every
 * login and dialog callback is registered on the single static CallbackManager, so the host
 * activity must forward its onActivityResult calls to handleActivityResult or none of those
 * callbacks fire. initFacebookSdk must run before any other SDK call.
 */
package com.minelor.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.minelor.store.util.GameAppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookInterface {

	private static final String TAG = "FBInterface";

	//fb tags!
	private static final String FB_LOGIN = "FACEBOOK_LOGIN";
	/**
	 * These tags, together with FB_LOGIN above, are the first argument of handleFacebookResult, so
	 * the native side can tell which request a result answers.
	 */
	private static final String FB_SWITCHUSER = "FACEBOOK_SWITCHUSER";
	private static final String FB_INVITE_FRIENDS = "FACEBOOK_INVITE_FRIENDS";
	private static final String FB_GET_USER_INFO = "FACEBOOK_GET_USER_INFO";
	private static final String FB_GET_INVITABLE_FRIENDS = "FACEBOOK_GET_INVITABLE_FRIENDS";
	private static final String FB_GET_FRIENDS_IN_GAME = "FACEBOOK_GET_FRIENDS_IN_GAME";
	private static final String FB_LOGOUT = "FACEBOOK_LOGOUT";
	private static final String FB_SHARE= "FACEBOOK_SHARE";
	private static final String FB_SEND_GAME_REQUEST = "FACEBOOK_SEND_GAME_REQUEST";
	private static final String FB_GRANT_PERMISSION = "FACEBOOK_GRANT_PERMISSION";

	//fb error code
	private static int FB_ERROR_NO_ERROR = 0;
	/**
	 * Second argument of handleFacebookResult, where 0 means success. Non-zero codes come with a
	 * null result everywhere except grantPermission, which passes the scope name with every code.
	 */
	private static int FB_ERROR_USER_CANCELLED = 1;
	private static int FB_ERROR_NEED_LOGIN = 2;
	private static int FB_ERROR_PARAMS_ERROR = 3;
	private static int FB_ERROR_OTHER_ERROR = 4;
	private static int FB_ERROR_PERMISSION_DENY = 5;

	//fb api
	private static final String INVITABLE_FRIENDS = "/me/invitable_friends";

	//fb share
	private static final String FB_SHARE_LINKS =  "links";


	/**
	 * Shared by every login, invite, game-request and share flow, and fed by handleActivityResult.
	 */
	private static final CallbackManager callback_manager = CallbackManager.Factory.create();

	/**
	 * Uses the main activity's application context (GameActivity.gameActivity unless another is set).
	 */
	public static void initFacebookSdk(){
		// Hands the SDK the application context rather than the activity, so the SDK does not hold
		// on to the activity itself.
		FacebookSdk.sdkInitialize(GameAppInfo.getAppContext());
	}

	public static void login(){
		// When a token already exists, success is reported at once on the caller's thread and no
		// login UI is shown.
		if (checkLogin()) {
			Log.d(TAG, "already login");
			FacebookInterface.handleFacebookResult(FB_LOGIN,FB_ERROR_NO_ERROR, null);
		}else {
			GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loginInner(GameAppInfo.getMainActivity());
				}
			});
		}
	}

	private static void loginInner(Activity activity){
		// LoginManager is a singleton, so this behavior stays in effect for later logins that do
		// not set their own, such as grantPermission and getFriendsInGame.
		LoginManager.getInstance().setLoginBehavior(LoginBehavior.SSO_WITH_FALLBACK);
		// The callback is registered just before the login starts, so the result of this login is
		// reported under FB_LOGIN.
		LoginManager.getInstance().registerCallback(callback_manager,new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				Log.d(TAG, "login facebook ok!");
				handleFacebookResult(FB_LOGIN, FB_ERROR_NO_ERROR, null);
			}

			@Override
			public void onCancel() {
				Log.d(TAG, "login facebook cancelled!");
				handleFacebookResult(FB_LOGIN,FB_ERROR_USER_CANCELLED, null);
			}

			@Override
			public void onError(FacebookException exception) {
				Log.d(TAG, "login face book error:" + exception.toString());
				handleFacebookResult(FB_LOGIN,FB_ERROR_OTHER_ERROR ,null);
			}
		});

		List<String> permissions = new ArrayList<String>();
		permissions.add("publish_actions");
		// This is a publish-permission login, so it asks only for publish_actions and no read
		// permission.
		LoginManager.getInstance().logInWithPublishPermissions(activity, permissions);
	}

	public static void logout(){
		// Neither branch calls handleFacebookResult, so the native side gets no logout result.
		if (!checkLogin()) {
			Log.d(TAG, "already logout!");
		} else {
			LoginManager.getInstance().logOut();
		}
	}

	public static void switchuser(){
		GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switchuserInner(GameAppInfo.getMainActivity());
			}
		});
	}

	private static void switchuserInner(Activity activity){
		// Logging out first drops the current token, so the login below starts fresh instead of
		// reusing the signed-in account.
		LoginManager.getInstance().logOut();
		// SUPPRESS_SSO skips the installed Facebook app and uses the web login, which lets a
		// different account be entered.
		LoginManager.getInstance().setLoginBehavior(LoginBehavior.SUPPRESS_SSO);
		LoginManager.getInstance().registerCallback(callback_manager,new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				Log.d(TAG, "login facebook ok!");
				handleFacebookResult(FB_SWITCHUSER, FB_ERROR_NO_ERROR, null);
			}

			@Override
			public void onCancel() {
				Log.d(TAG, "login facebook cancelled!");
				handleFacebookResult(FB_SWITCHUSER,FB_ERROR_USER_CANCELLED, null);
			}

			@Override
			public void onError(FacebookException exception) {
				Log.d(TAG, "login face book error:" + exception.toString());
				handleFacebookResult(FB_SWITCHUSER,FB_ERROR_OTHER_ERROR ,null);
			}
		});

		List<String> permissions = new ArrayList<String>();
		permissions.add("email");
		// Switching users asks only for the email read permission, unlike login, which asks for
		// publish_actions.
		LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
	}

	public static void getUserInfo(){
		final String tag = FB_GET_USER_INFO;
		if (!checkLogin()) {
			Log.d(TAG, "get uesr info need login!");
			handleFacebookResult(tag, FB_ERROR_NEED_LOGIN, null);
		} else {
			GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getUserInfoInner();
				}
			});
		}
	}

	private static void getUserInfoInner(){

		// Only the presence of a response error decides failure, and the raw response JSON string
		// is what gets passed to native code on success.
		GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				FacebookRequestError err = response.getError();
				if (err != null) {
					Log.d(TAG, "get user info error: " + err.toString());
					handleFacebookResult(FB_GET_USER_INFO, FB_ERROR_OTHER_ERROR, null);
				} else {
					Log.d(TAG, "get user info success: " + response.getRawResponse());
					handleFacebookResult(FB_GET_USER_INFO, FB_ERROR_NO_ERROR, response.getRawResponse());
				}
			}
		});
		Bundle bundle = new Bundle();
		// The concatenation yields "id,name,picture.width(160).height(160)", which asks for a 160
		// by 160 profile picture.
		bundle.putString("fields", "id,name,picture.width("+160+").height("+160+")");
		request.setParameters(bundle);
		request.executeAsync();
	}

	public static String getAccessToken(){
		// Returns null when nobody is logged in; otherwise returns the current token string.
		if (!checkLogin()) {
			return null;
		} else {
			return AccessToken.getCurrentAccessToken().getToken();
		}
	}

	public static void getInvitableFriends(){
		final String tag = FB_GET_INVITABLE_FRIENDS;
		if (!checkLogin()) {
			Log.d(TAG, "need login");
			handleFacebookResult(tag, FB_ERROR_NEED_LOGIN, null);
		} else {
			GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getInvitableFriendsInner();
				}
			});

		}
	}

	private static void getInvitableFriendsInner(){
		final String tag = FB_GET_INVITABLE_FRIENDS;

		GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(),
				INVITABLE_FRIENDS, new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						if (response.getError() != null) {
							Log.d(TAG, "invitable friends error: " + response.getError().toString());
							handleFacebookResult(tag, FB_ERROR_OTHER_ERROR, null);
							return;
						}
						Log.d(TAG, "invitable friends: " + response.getRawResponse());
						handleFacebookResult(tag, FB_ERROR_NO_ERROR, response.getRawResponse());
					}
				});
		Bundle bundle = new Bundle();
		// At most 100 friends come back, and only this first response is reported, with no request
		// for further pages.
		bundle.putString("limit", "100");
		request.setParameters(bundle);
		request.executeAsync();
	}

	public static void inviteFriends(final String app_link_url, final String preview_image_url){
		// A null link fails at once with a params error, without touching the UI thread. A null
		// preview image is passed through as is.
		if(app_link_url == null) {
			handleFacebookResult(FB_INVITE_FRIENDS, FB_ERROR_PARAMS_ERROR, null);
		} else {
			GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					inviteFriendsInner(app_link_url, preview_image_url);
				}
			});
		}
	}

	private static void inviteFriendsInner(String app_link_url, String preview_image_url){
		final String tag = FB_INVITE_FRIENDS;
		// When the invite dialog cannot be shown, the failure is reported as a generic error and
		// no UI appears.
		if (AppInviteDialog.canShow()) {
			AppInviteContent content = new AppInviteContent.Builder().setApplinkUrl(app_link_url).setPreviewImageUrl(
					preview_image_url).build();

			AppInviteDialog invite_dialog = new AppInviteDialog(GameAppInfo.getMainActivity());
			invite_dialog.registerCallback(callback_manager, new FacebookCallback<AppInviteDialog.Result>() {
				@Override
				public void onSuccess(AppInviteDialog.Result appInviteResult) {
					Log.d(TAG, "invite success: " + appInviteResult.getData().toString());
					// Unlike the other flows, the result passed on here is the dialog's data
					// Bundle, not a string.
					handleFacebookResult(tag, FB_ERROR_NO_ERROR, appInviteResult.getData());
				}

				@Override
				public void onError(FacebookException error) {
					Log.d(TAG, "invite failed: " + error.toString());
					handleFacebookResult(tag, FB_ERROR_OTHER_ERROR, null);
				}

				@Override
				public void onCancel() {
					Log.d(TAG, "invite cancelled!");
					handleFacebookResult(tag, FB_ERROR_USER_CANCELLED, null);
				}
			});
			invite_dialog.show(content);
		}else{
			handleFacebookResult(tag, FB_ERROR_OTHER_ERROR, null);
		}
	}

	public static void getFriendsInGame(){
		GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getFriendsInGameInner();
			}
		});
	}

	private static void  getFriendsInGameInner(){

		// No separate login check is needed: checkPermission is false when logged out, so a
		// logged-out user also goes through this read login asking for user_friends. On success,
		// the friend fetch runs from inside the login callback.
		if (!checkPermission("user_friends")) {

			LoginManager.getInstance().registerCallback(callback_manager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					Log.d(TAG, "login facebook ok!");
					getFriendsInGameInnerWithoutPermissionCheck();
				}

				@Override
				public void onCancel() {
					Log.d(TAG, "login facebook cancelled!");
					handleFacebookResult(FB_GET_FRIENDS_IN_GAME, FB_ERROR_USER_CANCELLED, null);
				}

				@Override
				public void onError(FacebookException exception) {
					Log.d(TAG, "login face book error:" + exception.toString());
					handleFacebookResult(FB_GET_FRIENDS_IN_GAME, FB_ERROR_OTHER_ERROR, null);
				}
			});

			List<String> permissions = new ArrayList<String>();
			permissions.add("user_friends");
			LoginManager.getInstance().logInWithReadPermissions(GameAppInfo.getMainActivity(), permissions);

		} else {
			getFriendsInGameInnerWithoutPermissionCheck();
		}
	}

	private static void getFriendsInGameInnerWithoutPermissionCheck(){
		final String tag = FB_GET_FRIENDS_IN_GAME;
		GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONArrayCallback() {
					@Override
					public void onCompleted(JSONArray objects, GraphResponse response) {
						if (response.getError() != null) {
							Log.d(TAG, "get friends error: " + response.getError().toString());
							handleFacebookResult(tag, FB_ERROR_OTHER_ERROR, null);
							return;
						}
						Log.d(TAG, "get friends respons: " + response.getRawResponse());
						handleFacebookResult(tag, FB_ERROR_NO_ERROR, response.getRawResponse());
					}
				});
		Bundle bundle = new Bundle();
		// Asks for id, name, profile link and a 160 by 160 picture, limited to 100 friends in one
		// response.
		bundle.putString("fields", "id,name,link,picture.width("+160+").height("+160+")");
		bundle.putString("limit", "100");
		request.setParameters(bundle);
		request.executeAsync();
	}


	public static void sendGameRequest(final String user_id, final String action, final String object_id, final String message,
			final String title){
		if (!checkLogin()) {
			// When logged out, the request is only logged, and native code receives no result for
			// it.
			Log.d(TAG, "need login");
		} else {
			GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					sendGameRequestInner(user_id, action, object_id, message, title);
				}
			});

		}
	}

	private static void sendGameRequestInner(String user_id, String action, String object_id, String message,
											 String title){
		final String tag = FB_SEND_GAME_REQUEST;

		// Only "send", "askfor" and "turn" map to an action type; action must not be null, because
		// equals is called on it.
		GameRequestContent.ActionType action_type = null;
		if (action.equals("send")) {
			action_type = GameRequestContent.ActionType.SEND;
		} else if (action.equals("askfor")) {
			action_type = GameRequestContent.ActionType.ASKFOR;
		} else if (action.equals("turn")) {
			action_type = GameRequestContent.ActionType.TURN;
		}

		GameRequestContent content;
		if (action_type == null) {
			// For any other action string, the request is built without an action type, and
			// object_id is ignored.
			content = new GameRequestContent.Builder().setTo(user_id).setTitle(title).setMessage(message).build();
		} else {
			content = new GameRequestContent.Builder().setTo(user_id).setActionType(action_type)
					.setObjectId(object_id).setTitle(title).setMessage(message).build();
		}

		GameRequestDialog request_dialog = new GameRequestDialog(GameAppInfo.getMainActivity());
		request_dialog.registerCallback(callback_manager, new FacebookCallback<GameRequestDialog.Result>() {
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				Log.d(TAG, "send request success: " + result.getRequestId());
				// A success callback without a request ID is reported as a generic error rather
				// than as success.
				if(result.getRequestId() != null){
					handleFacebookResult(tag, FB_ERROR_NO_ERROR, result.getRequestId());
				}else{
					handleFacebookResult(tag, FB_ERROR_OTHER_ERROR, null);
				}
			}

			@Override
			public void onCancel() {
				Log.d(TAG, "send request cancelled!");
				handleFacebookResult(tag, FB_ERROR_USER_CANCELLED, null);
			}

			@Override
			public void onError(FacebookException error) {
				Log.d(TAG, "send request error: " + error.toString());
				handleFacebookResult(tag, FB_ERROR_OTHER_ERROR, null);
			}
		});
		// The callback is registered before canShow, and if the content cannot be shown the
		// failure is reported directly.
		if (request_dialog.canShow(content)) {
			request_dialog.show(content);
		}else{
			handleFacebookResult(tag,FB_ERROR_OTHER_ERROR, null);
		}
	}

	public static void share(final String content_type, final Bundle params){
		// Only the exact string "TRUE" selects the dialog. Any other value, including "true",
		// means a direct feed post, which first requires publish_actions.
		final boolean show_preview = params.getString("SHOW_PREVIEW").equals("TRUE");
		if(!show_preview && !checkPermission("publish_actions")){
			handleFacebookResult(FB_SHARE,FB_ERROR_PERMISSION_DENY,null);
		}else {
			GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					shareInner(content_type, params);
				}
			});
		}
	}


	private static void shareInner(String content_type, Bundle params){
		final String tag = FB_SHARE;
		// Only the "links" content type is supported, and any other type is rejected with a params
		// error.
		if(!content_type.equals(FB_SHARE_LINKS)){
			Log.d(TAG,"param error!");
			handleFacebookResult(tag, FB_ERROR_PARAMS_ERROR, null);
		}else{
			String title = params.getString("TITLE");
			String description = params.getString("DESCRIPTION");
			String url = params.getString("URL");
			String image = params.getString("IMAGE");
			String caption = params.getString("CAPTION");
			// Re-read from the bundle, so shareInner chooses its branch the same way share did.
			boolean show_preview = params.getString("SHOW_PREVIEW").equals("TRUE");
			if(show_preview){
				ShareDialog share_dialog = new ShareDialog(GameAppInfo.getMainActivity());
				share_dialog.registerCallback(callback_manager, new FacebookCallback<Sharer.Result>() {
					@Override
					public void onSuccess(Sharer.Result result) {
						Log.d(TAG, "share success: "+result.getPostId());
						// A dialog success without a post ID is reported as user-cancelled, not as
						// success.
						if(result.getPostId() != null){
							FacebookInterface.handleFacebookResult(tag, FB_ERROR_NO_ERROR, result.getPostId());
						}else{
							FacebookInterface.handleFacebookResult(tag, FB_ERROR_USER_CANCELLED, null);
						}
					}

					@Override
					public void onError(FacebookException error) {
						Log.d(TAG, "share failed: " + error.toString());
						FacebookInterface.handleFacebookResult(tag, FB_ERROR_OTHER_ERROR, null);
					}

					@Override
					public void onCancel() {
						Log.d(TAG, "share cancelled!");
						FacebookInterface.handleFacebookResult(tag, FB_ERROR_USER_CANCELLED, null);
					}
				});

				// Builder or dialog failures, for example from a null URL or image string passed
				// to Uri.parse, are turned into a generic error rather than thrown on the UI
				// thread.
				try {
					ShareLinkContent share_content = new ShareLinkContent.Builder()
							.setContentTitle(title)
							.setContentDescription(description)
							.setContentUrl(Uri.parse(url))
							.setContentCaption(caption)
							.setImageUrl(Uri.parse(image))
							.build();
					share_dialog.show(share_content);
				}catch (Exception e){
					Log.e(TAG,"share link failed:"+e.getMessage());
					handleFacebookResult(tag,FB_ERROR_OTHER_ERROR,null);
				}

			}else{
				// The direct path maps the same bundle values onto the feed fields picture,
				// description, name, caption and link.
				Bundle request_params = new Bundle();
				request_params.putString("picture",image);
				request_params.putString("description",description);
				request_params.putString("name",title);
				request_params.putString("caption",caption);
				request_params.putString("link",url);
				GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
						"/me/feed",request_params, HttpMethod.POST,new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						try {
							// If the response has no JSON body or no "id", the exception lands in
							// the catch block and is reported as a generic error. On success the
							// post id is passed on.
							JSONObject obj = response.getJSONObject();
							Log.d(TAG, obj.toString());
							handleFacebookResult(tag, FB_ERROR_NO_ERROR, obj.get("id"));
						}catch (Exception e){
							handleFacebookResult(tag, FB_ERROR_OTHER_ERROR, null);
							e.printStackTrace();
						}
					}
				});
				request.executeAsync();
			}
		}
	}

	public static void handleActivityResult(int requestCode, int resultCode, Intent data){
		// Must be called from the host activity's onActivityResult so that the login and dialog
		// callbacks registered on callback_manager are invoked.
		callback_manager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Implemented in native code. Every outcome in this class, on any thread, passes through here.
	 */
	private static native void handleFacebookResult(String action,int error_code, Object result);

	public static boolean checkLogin(){
		return AccessToken.getCurrentAccessToken() != null;
	}

	public static boolean checkPermission(String scope_name){
		if (checkLogin()) {
			// Looks for an exact match in the granted set. For example, "user_friends" against
			// {public_profile, email} gives false, and being logged out also gives false.
			Set<String> permissons = AccessToken.getCurrentAccessToken().getPermissions();
			for(String permission : permissons){
				if (scope_name.equals(permission)) {
					return true;
				}
			}
			return false;
		}

		return false;
	}

	public static void grantPermission(final String scope_name){
		if (checkPermission(scope_name)) {
			// An already granted permission is reported as success at once, with the scope name as
			// the result and no login UI.
			handleFacebookResult(FB_GRANT_PERMISSION, FB_ERROR_NO_ERROR, scope_name);
		} else {
			GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					grantPermissionInner(scope_name);
				}
			});

		}
	}

	private static void grantPermissionInner(final String scope_name){
		LoginManager.getInstance().registerCallback(callback_manager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				Log.d(TAG, "login facebook ok!");
				// After the grant is reported, getUserInfo runs again. It re-checks login and
				// sends its own FB_GET_USER_INFO result.
				handleFacebookResult(FB_GRANT_PERMISSION, FB_ERROR_NO_ERROR, scope_name);
				getUserInfo();
			}

			@Override
			public void onCancel() {
				Log.d(TAG, "login facebook cancelled!");
				handleFacebookResult(FB_GRANT_PERMISSION, FB_ERROR_USER_CANCELLED, scope_name);
			}

			@Override
			public void onError(FacebookException exception) {
				Log.d(TAG, "login face book error:" + exception.toString());
				handleFacebookResult(FB_GRANT_PERMISSION, FB_ERROR_OTHER_ERROR, scope_name);
			}
		});

		List<String> permissions = new ArrayList<String>();
		permissions.add(scope_name);
		// read permissions go through the read login, everything else is treated as a publish permission
		if (scope_name.equals("public_profile") || scope_name.equals("user_friends") || scope_name.equals("email")) {
			LoginManager.getInstance().logInWithReadPermissions(GameAppInfo.getMainActivity(), permissions);
		} else {
			LoginManager.getInstance().logInWithPublishPermissions(GameAppInfo.getMainActivity(), permissions);
		}
	}
}
