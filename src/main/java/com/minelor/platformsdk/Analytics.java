/*
 * Serves as a base class: subclasses receive lifecycle callbacks, store user settings and report
 * events, and by default each method only logs or does nothing. Every trackEvent overload ends in
 * trackEvent(name, params), while the timed-event and purchase calls only log. Log lines carry the
 * class's simple name as a prefix and go through AnalyticsLogger, so verbose lines appear only
 * when the logger is in debug mode.
 */
package com.minelor.platformsdk;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Random;

/**
 * Base of the analytics manager and its plug-ins. Holds the user data and settings, and routes
 * every tracking overload to the one the plug-ins implement (trackEvent(name, params)), so a
 * plug-in that implements only that one still gets every event the manager forwards.
 */
public class Analytics {
    /**
     * Protected so subclasses can read the values directly; the setters here only store them.
     */
    protected boolean _debugMode;
    protected int _logLevel;
    protected String _userID;
    protected int _age;
    protected String _gender;
    protected int _level;
    /** True once onCreate ran. */
    protected boolean _initialized;

    private Activity _activity;
    /** This plug-in's entry in the keys file. */
    private JSONObject _info;
    private String _channel;
    private String _currency;

    public void onCreate(Activity activity) {
        _activity = activity;
        _initialized = true;
    }

    public Activity getActivity() {
        return _activity;
    }

    public void setInfo(JSONObject info) {
        _info = info;
    }

    public JSONObject getInfo() {
        return _info;
    }

    public void setChannel(String channel) {
        _channel = channel;
    }

    public String getName() {
        // Gives the runtime subclass's simple name, so each plug-in's log lines name that plug-in.
        return getClass().getSimpleName();
    }

    public String getVersion() {
        return TSVersion.TGTS_VERSION;
    }

    /** On unless the plug-in's info sets "TrackCustomerEvent" to false. */
    public boolean isTrackCustomerEventEnabled() {
        // Reads the info set by setInfo; a missing key counts as enabled. The same holds for
        // TrackPurchase below.
        return _info.optBoolean("TrackCustomerEvent", true);
    }

    /** On unless the plug-in's info sets "TrackPurchase" to false. */
    public boolean isTrackPurchaseEnabled() {
        return _info.optBoolean("TrackPurchase", true);
    }

    public boolean isDebugMode() {
        return _debugMode;
    }

    public void setDebugMode(boolean isDebugMode) {
        _debugMode = isDebugMode;
    }

    public int getLogLevel() {
        return _logLevel;
    }

    public void setLogLevel(int logLevel) {
        _logLevel = logLevel;
    }

    public void setUserID(String userID) {
        _userID = userID;
    }

    public String getUserID() {
        return _userID;
    }

    public void setExistingUser(boolean isExistingUser) {
        // Only logs; the flag is not stored.
        VLog("setExistingUser(" + isExistingUser + ")");
    }

    public void setGender(String gender) {
        _gender = gender;
    }

    public void setAge(int age) {
        _age = age;
    }

    public void setCurrency(String currency) {
        _currency = currency;
    }

    public String getCurrency() {
        return _currency;
    }

    public void trackEvent(String eventName) {
        // An empty map is passed instead of null, so the main overload always receives a map from
        // here.
        trackEvent(eventName, new HashMap<String, Object>());
    }

    /** The overload the plug-ins implement; here it only logs. */
    public void trackEvent(String eventName, HashMap<String, Object> params) {
        VLog("trackEvent(" + eventName + "," + params + ")");
    }

    public void trackEvent(String eventName, HashMap<String, Object> params, double valueToSum) {
        // valueToSum is dropped when routing to the main overload.
        trackEvent(eventName, params);
    }

    public void trackTimedEventBegin(String eventName) {
        trackTimedEventBegin(eventName, new HashMap<String, Object>());
    }

    public void trackTimedEventBegin(String eventName, HashMap<String, Object> params) {
        VLog("trackTimedEventBegin(" + eventName + "," + params + ")");
    }

    public void trackTimedEventEnd(String eventName) {
        trackTimedEventEnd(eventName, new HashMap<String, Object>());
    }

    public void trackTimedEventEnd(String eventName, HashMap<String, Object> params) {
        VLog("trackTimedEventEnd(" + eventName + "," + params + ")");
    }

    public void trackPurchase(String productID, String productName, double unitPrice, int quantity, String transactionID) {
        // Only logged here; the call is not routed to trackEvent.
        VLog("trackPurchase(" + productID + "," + productName + "," + unitPrice + "," + quantity + "," + transactionID + ")");
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean onBackPressed() {
        // False means the back press was not handled here.
        return false;
    }

    /** The user ID, the time in milliseconds and a random number, e.g. "u42-1700000000000-123456". */
    protected String generateRandomTransactionID(String userID) {
        // A new Random is created on each call; the suffix ranges from 0 to 999999.
        return userID + "-" + System.currentTimeMillis() + "-" + new Random().nextInt(1000000);
    }

    protected void VLog(String msg) {
        AnalyticsLogger.VLog("[" + getName() + "] " + msg);
    }

    protected void DLog(String msg) {
        AnalyticsLogger.DLog("[" + getName() + "] " + msg);
    }

    protected void ILog(String msg) {
        AnalyticsLogger.ILog("[" + getName() + "] " + msg);
    }

    protected void WLog(String msg) {
        AnalyticsLogger.WLog("[" + getName() + "] " + msg);
    }

    protected void ALog(String msg) {
        AnalyticsLogger.ALog("[" + getName() + "] " + msg);
    }

    protected void ELog(String msg, Throwable e) {
        AnalyticsLogger.ELog("[" + getName() + "] " + msg, e);
    }
}
