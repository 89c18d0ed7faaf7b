/*
 * Receives push callbacks from the GCM library. Registration and unregistration IDs are handed to
 * GCMUtils, which records the device on the app server. Incoming messages are decoded and shown as
 * a system notification only while the game is absent or in the background. Two registration error
 * ids open a game dialog unless isAlertMute is set.
 */
package com.minelor.engine;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.minelor.engine.google.gcm.GCMUtils;
import com.minelor.engine.utils.network.NetUtils;
import com.minelor.engine.utils.notification.NotificationUtils;
import com.minelor.engine.utils.system.DebugUtil;

public class GCMIntentService extends GCMBaseIntentService
{
	private static final String TAG = "GCMIntentService";
	
	private static final boolean DEBUG = false;

	public static boolean isAlertMute = false;
	
	/**
	 * Passing SENDER_ID tells the base service which sender this app registers with.
	 */
	public GCMIntentService() {
        super(GCMUtils.SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
    	GCMUtils.register(context, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
    	// The server is only asked to drop a registration that was recorded as stored there.
    	if (GCMRegistrar.isRegisteredOnServer(context)) {
    		GCMUtils.unregister(context, registrationId);
    	}
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
        
        // A missing or empty "message" extra ends handling before any decoding.
        if (TextUtils.isEmpty(message)) {
        	return;
        }
        
        String url = intent.getStringExtra("url");
        
        /* decode messages and url */
        message = decodeData(message);
        // The url extra is optional, so an absent one stays null rather than becoming an empty
        // decoded string.
        url = url == null ? null : decodeData(url);
        
    	// While the game is in the foreground the message is dropped and no notification is shown.
    	if (GameActivity.gameActivity == null || GameActivity.gameActivity.isEnterBackground) {
            NotificationUtils.generateNotification(this, message, url);
    	}
    }
    
	/**
	 * URL-decodes the text, swaps spaces for '+' (a Base64 character, unlike space),
	 * Base64-decodes it and reads the bytes as UTF-8. Any exception is logged and yields "", so a
	 * bad payload still reaches the notification as empty text.
	 */
	private String decodeData(String encodedData) {
		String decodedData = "";
		
		try {
			byte[] decodedBytes = Base64.decode(NetUtils.urlDecode(encodedData).replace(" ", "+"), Base64.DEFAULT);
			decodedData = new String(decodedBytes, "UTF-8");
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
		}
		
		return decodedData;
	}

    @Override
    protected void onDeletedMessages(Context context, int total) {
    }

    @Override
    public void onError(Context context, String errorId) {
    	// With isAlertMute set both dialogs are suppressed, and error ids other than these two are
    	// always ignored.
    	if (!isAlertMute) {
    		if ("ACCOUNT_MISSING".equals(errorId)) {
    			// Both branches move showDialog onto the UI thread instead of calling it from this
    			// service callback.
    			GameActivity.gameHandler.post(new Runnable() {
					@Override
					public void run() {
						GameActivity.gameActivity.showDialog(8);
					}
    			});
    		} else if("AUTHENTICATION_FAILED".equals(errorId)) {
    			GameActivity.gameActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						GameActivity.gameActivity.showDialog(9);
					}
    				
    			});
    		}
    	}
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
    	return super.onRecoverableError(context, errorId);
    }

}
