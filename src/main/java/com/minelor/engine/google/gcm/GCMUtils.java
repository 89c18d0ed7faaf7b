/*
 * Manages the device's GCM registration and its record on the app's push server.
 * registerGCMService checks device and manifest support, then starts GCM registration when there
 * is no ID yet. When an ID already exists but the server lacks it, it runs register on a
 * background AsyncTask instead. register and unregister send form bodies from makeBody through
 * request, and only register retries. purge cancels a pending task and releases the library using
 * the context saved by registerGCMService, so it relies on that earlier call.
 */
package com.minelor.engine.google.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class GCMUtils {
	private static final boolean DEBUG = true;
	
	private static final String TAG = "GCMUtils";
	
	private static final String SERVER_URL = "https://push.gateway.example";
	private static final String REGISTER_SUB = "/gcm/register.json";
	private static final String UNREGISTER_SUB = "/gcm/unregister.json";
	
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	private static final boolean DEBUG_CHECK_MANIFEST = DEBUG;
	
	/**
     * Number of retries to make before giving a try
     */
    private static final int MAX_ATTEMPTS = 10;
    
    /**
     * Wait time beetween each retry.
     */
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    
    /** Random generator */
    private static final Random random = new Random();
    
    /**
     * Held so purge can cancel an unfinished server registration; onPostExecute clears it once the
     * task ends.
     */
    private static AsyncTask<Void, Void, Void> mRegisterTask = null;
    
    /**
     * Saved only so purge can pass it to GCMRegistrar.onDestroy.
     */
    private static Context mContext = null;
	
	public static void registerGCMService(final Context context) {
		mContext = context;
		
		try {
			// These checks throw when the device or manifest can't support GCM; the catch below
			// logs the exception and registration stops there.
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
			
			final String regId = GCMRegistrar.getRegistrationId(context);
			// An empty ID means GCM has not registered this device. register here is asynchronous,
			// and the new ID later arrives through GCMIntentService.onRegistered, which calls
			// register below.
			if (regId.equals("")) {
				DebugUtil.LogDebug(TAG, "GCM Service not registered, start to register");
				GCMRegistrar.register(context, GCMUtils.SENDER_ID);
			} else {
				DebugUtil.LogDebug(TAG, "GCM Service already registered, registerId: " + regId);
				
				/* 存储gcm token到游戏中 */
				CommonUtils.setGCMToken(regId);
				
				if (GCMRegistrar.isRegisteredOnServer(context)) {
					DebugUtil.LogDebug(TAG, "GCM Service has saved on our server");
				} else {
					DebugUtil.LogDebug(TAG, "GCM Service hasn't saved on our server, start to register on our server");
					
					// Server registration blocks on network calls and sleeps, so it runs off the
					// calling thread.
					mRegisterTask = new AsyncTask<Void, Void, Void>() {
						protected Void doInBackground(Void... params) {
			                boolean registered = register(context, regId);
			                // At this point all attempts to register with the app
			                // server failed, so we need to unregister the device
			                // from GCM - the app will try to register again when
			                // it is restarted. Note that GCM will send an
			                // unregistered callback upon completion, but
			                // GCMIntentService.onUnregistered() will ignore it.
			                if (!registered) {
			                    GCMRegistrar.unregister(context);
			                }
			                return null;
			            }
						
						@Override
						protected void onPostExecute(Void result) {
			                mRegisterTask = null;
			            }
					};
					
					// The three null params are ignored by doInBackground.
					mRegisterTask.execute(new Void[] { null, null, null });
				}
			}
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
		}		
	}
	
	/**
	 * Register this account/device pair within the server.
	 */
	public static boolean register(Context context, String regId) {
		// Blocks the calling thread. There are up to 10 attempts with 9 sleeps, each double the
		// previous one. With the first wait b between 2000 and 2999 ms, the sleeps total 511 × b:
		// about 1,022,000 ms (17 minutes) at b = 2000 and about 1,532,489 ms (25.5 minutes) at b =
		// 2999.
		DebugUtil.LogInfo(TAG, "registering device (regId = " + regId + ")");
		
		String serverUrl = SERVER_URL + REGISTER_SUB;
		  
		Map<String, String> params = new HashMap<String, String>();
		String lan = "en";
		// If the language lookup throws, "en" is sent instead; the country lookup below has no
		// such fallback.
		try {
			lan = DeviceInfo.getLanguage();
		} catch (Exception e) {
		}
		params.put("register_id", regId);
        params.put("language", lan);
        params.put("locale", DeviceInfo.getCountry());
        params.put("project", GameActivity.gameActivity.getProjectID());

        // The random 0 to 999 ms added to the 2000 ms base spreads out retries from many devices.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        
        /* 存储gcm token到游戏中 */
		CommonUtils.setGCMToken(regId);
      
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
        	DebugUtil.LogDebug(TAG, "Attempt #" + i + " to register");
        	
        	// An IOException leaves the status at 0, so that attempt counts as a failure and is
        	// logged as status 0.
        	int statusCode = 0;
        	try {
        		statusCode = request(serverUrl, params);
        	} catch (IOException e) {
        		DebugUtil.LogErr(TAG, "Failed to register on attempt " + i);
        		
        		DebugUtil.LogException(TAG, e);
        	}
        	
        	if (statusCode == HttpURLConnection.HTTP_OK) {
        		DebugUtil.LogDebug(TAG, "Register on server successfully");
        		
        		GCMRegistrar.setRegisteredOnServer(context, true);
        		return true;
        	}
        	DebugUtil.LogErr(TAG, String.format("Failed to register on attemp %d, statusCode: %d", i, statusCode));
        	
            // There is no sleep after the last attempt.
            if (i == MAX_ATTEMPTS) {
                break;
            }
            try {
                DebugUtil.LogDebug(TAG, "Sleeping for " + backoff + " ms before retry");
                Thread.sleep(backoff);
            } catch (InterruptedException e) {
                // Activity finished before we complete - exit.
                DebugUtil.LogDebug(TAG, "Thread interrupted: abort remaining retries!");
                // Restores the interrupt flag cleared by sleep. purge's cancel(true) interrupts a
                // waiting task, and the task ends here without further attempts.
                Thread.currentThread().interrupt();
                return false;
            }
            
            // For example, 2400 ms becomes 4800, then 9600, and so on.
            backoff *= 2;
        }
        
        // All attempts failed, so the server flag stays unset; the AsyncTask caller then
        // unregisters from GCM.
        return false;
	}
	
	/**
	 * Unregister this account/device pair within the server.
	 */
	public static void unregister(Context context, String regId) {
	    // Makes a single attempt with no retry.
	    DebugUtil.LogInfo(TAG, "unregistering device (regId = " + regId + ")");
	    
	    String serverUrl = SERVER_URL + UNREGISTER_SUB;
	    
        Map<String, String> params = new HashMap<String, String>();
        params.put("register_id", regId);
        params.put("project", GameActivity.gameActivity.getProjectID());
        
        try {
            int statusCode = request(serverUrl, params);
            if (statusCode == HttpURLConnection.HTTP_OK) {
            	DebugUtil.LogDebug(TAG, "unregister on our server successfully");
            }
            // The local flag is cleared whenever the server returns any status, not only 200; only
            // an IOException leaves it set.
            GCMRegistrar.setRegisteredOnServer(context, false);
        } catch (IOException e) {
        	DebugUtil.LogException(TAG, e);
        }
    }
	
	/**
	 * Sends one request and returns its HTTP status code. A malformed endpoint becomes
	 * IllegalArgumentException, and I/O failures propagate as IOException.
	 */
	private static int request(String endpoint, Map<String, String> params)
            throws IOException {
        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
          
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.addRequestProperty("udid", DeviceInfo.getUdid());
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // A non-null map is sent as a POST with a form body; null sends a bodyless DELETE
            // instead. Both callers in this class pass a map.
            if (null != params) {
            	byte[] bytes = makeBody(params);
            	
            	// post the request
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                // The declared length must match the bytes written below exactly, or the stream
                // rejects the write.
                conn.setFixedLengthStreamingMode(bytes.length);
                conn.setRequestMethod("POST");
                OutputStream out = conn.getOutputStream();
                out.write(bytes);
                out.close();
            } else {
            	conn.setRequestMethod("DELETE");
            }
            
            int status = conn.getResponseCode();
            DebugUtil.LogDebug(TAG, String.format("connect to url: %s, return statusCode: %d", endpoint, status));
            
            return status;
        }
        finally {
            // This runs even when getResponseCode throws, so the connection is always released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
	
	/**
	 * Joins entries as key=value pairs separated by '&', in HashMap order, with values appended as
	 * given. For example, register_id=abc and project=p yield "register_id=abc&project=p" or the
	 * reverse. The bytes use the platform default charset.
	 */
	private static byte[] makeBody(Map<String, String> params) {
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
        	Map.Entry<String, String> param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=')
                    .append(param.getValue());
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        if (DEBUG) {
            DebugUtil.LogVerbose(TAG, "Posting: " + body);
        }
        return body.getBytes();
    }
	
	public static void purge() {
		if (mRegisterTask != null) {
			// cancel(true) interrupts a task sleeping between retries, which ends register early.
			mRegisterTask.cancel(true);
			mRegisterTask = null;
		}
		
		GCMRegistrar.onDestroy(mContext);
		
		mContext = null;
	}
}
