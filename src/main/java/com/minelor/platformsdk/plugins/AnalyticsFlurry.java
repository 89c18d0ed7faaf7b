/*
 * Forwards the platform SDK's analytics calls to the Flurry agent. onCreate registers a session
 * listener and initializes Flurry with the "APIKey" value from getInfo(), and onStart and onStop
 * open and close sessions around the activity. User attributes are stored in the inherited fields
 * and passed on. Debug and log-level settings reach Flurry only while the inherited _initialized
 * flag is set. Event, timed-event, error and purchase calls log through the base class and then
 * call the matching FlurryAgent method.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.flurry.android.FlurryInstallReceiver;
import com.minelor.platformsdk.Analytics;
import com.minelor.platformsdk.AnalyticsLogger;
import com.minelor.platformsdk.AnalyticsUtils;

import java.util.HashMap;

public class AnalyticsFlurry extends Analytics
{
    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);

        ILog("onCreate() keys" + getInfo());

        // The listener is registered ahead of init so it is in place before any session starts;
        // its one callback writes the new session id to the log.
        FlurryAgent.setFlurryAgentListener(new FlurryAgentListener() {
            @Override public void onSessionStarted() {
                ALog("Flurry session started, session id:"+FlurryAgent.getSessionId());
            }
        });

        // configure Flurry
        String apiKey = getInfo().optString("APIKey");
        FlurryAgent.init(activity, apiKey);


    }
    /**
     * Starts a Flurry session for the current activity; each call should be matched by onStop with
     * the same activity so the session is closed.
     */
    public void onStart() {
        FlurryAgent.onStartSession(getActivity());
    }
    public void onStop() {
        FlurryAgent.onEndSession(getActivity());
    }
    /**
     * A result without an Intent is skipped. The result Intent is passed to a new
     * FlurryInstallReceiver as if it were a broadcast.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        AnalyticsLogger.ILog("onActivityResult("+requestCode+","+resultCode+","+data.getPackage() + ")");
        FlurryInstallReceiver installReceiver = new FlurryInstallReceiver();
        installReceiver.onReceive(getActivity(), data);
    }
    public void setUserID(String userID) {
        _userID = userID;
        FlurryAgent.setUserId(userID);
    }

    public void setAge(int age) {
        _age = age;
        FlurryAgent.setAge(age);
    }

    /**
     * The constant is compared against the argument, so null does not throw; any value other than
     * "m" or "f" is only logged as a warning and leaves _gender unchanged.
     */
    public void setGender(String gender) {
        // Flurry only allows male (1) and female (0) for setGender()
        if ("m".equals(gender)) {
            _gender = gender;
            FlurryAgent.setGender((byte)1);
        } else if ("f".equals(gender)) {
            _gender = gender;
            FlurryAgent.setGender((byte)0);
        } else {
            WLog("setGender("+gender+") invalid gender value");
        }
    }

    /**
     * Nothing happens when the value is unchanged. A new value is always stored, but Flurry's
     * logging is switched only if _initialized is already true; an earlier call just records the
     * flag.
     */
    public void setDebugMode(boolean isDebugMode) {
        if (_debugMode != isDebugMode) {
            _debugMode = isDebugMode;
            if (_initialized) {
                FlurryAgent.setLogEnabled(isDebugMode);
            }
        }
    }

    /**
     * Levels run from quietest to most verbose: 0 is Log.ASSERT, 1 ERROR, 2 WARN, 3 INFO, 4 DEBUG
     * and 5 VERBOSE. A level outside 0 to 5, or any call while _initialized is false, only stores
     * the value in _logLevel.
     */
    public void setLogLevel(int logLevel) {
        _logLevel = logLevel;
        if (_initialized) {
            if (_logLevel == 0) {
                FlurryAgent.setLogLevel(Log.ASSERT);
            } else if (1 == _logLevel) {
                FlurryAgent.setLogLevel(Log.ERROR);
            } else if (2 == _logLevel) {
                FlurryAgent.setLogLevel(Log.WARN);
            } else if (3 == _logLevel) {
                FlurryAgent.setLogLevel(Log.INFO);
            } else if (4 == _logLevel) {
                FlurryAgent.setLogLevel(Log.DEBUG);
            } else if (5 == _logLevel) {
                FlurryAgent.setLogLevel(Log.VERBOSE);
            }
        }
    }

    public void trackError(String errorID, String message, Throwable exception) {
        ILog("trackError("+errorID+","+message+","+exception+")");
        FlurryAgent.onError(errorID, message, exception);
    }

    public void trackEvent(String eventName) {
        ILog("trackEvent("+eventName+")");
        FlurryAgent.logEvent(eventName);
    }

    /**
     * The Object values are converted by AnalyticsUtils into the String map that Flurry's logEvent
     * accepts; this call logs at debug level, unlike the other tracking calls.
     */
    public void trackEvent(String eventName, HashMap<String, Object> params) {
        DLog("trackEvent("+eventName+","+params+")");
        FlurryAgent.logEvent(eventName, AnalyticsUtils.convertToStringMap(params));
    }

    /**
     * Passing true marks the event as timed; it stays open until trackTimedEventEnd is called with
     * the same name.
     */
    public void trackTimedEventBegin(String eventName) {
        ILog("trackTimedEventBegin("+eventName+")");
        FlurryAgent.logEvent(eventName, true);
    }

    public void trackTimedEventBegin(String eventName, HashMap<String, Object> params) {
        ILog("trackTimedEventBegin("+eventName+","+params+")");
        FlurryAgent.logEvent(eventName, AnalyticsUtils.convertToStringMap(params), true);
    }

    public void trackTimedEventEnd(String eventName) {
        ILog("trackTimedEventEnd("+eventName+")");
        FlurryAgent.endTimedEvent(eventName);
    }

    public void trackTimedEventEnd(String eventName, HashMap<String, Object> params) {
        ILog("trackTimedEventEnd("+eventName+","+params+")");
        FlurryAgent.endTimedEvent(eventName, AnalyticsUtils.convertToStringMap(params));
    }

    /**
     * Reported as a plain "purchase" event whose five parameters are all strings, so price 0.99
     * and quantity 2 become "0.99" and "2"; no total is computed. Any exception is logged, not
     * rethrown.
     */
    public void trackPurchase(String id, String name, double price, int quantity, String transactionId) {
        ILog("trackPurchase("+id+","+name+","+price+","+quantity+","+transactionId+")");

        try {
            HashMap <String, String> params = new HashMap < String, String > ();
            params.put("productID", id);
            params.put("productName", name);
            params.put("unitPrice", Double.toString(price));
            params.put("quantity", Integer.toString(quantity));
            params.put("transactionID", transactionId);
            FlurryAgent.logEvent("purchase", params);
        } catch (Exception e) {
            ELog("trackPurchase failed", e);
        }
    }

    public String getVersion() {
        return "Flurry6.2.0";
    }
}
