/*
 * Fans each analytics call out to a set of plugin objects loaded at start-up. On the first
 * onCreate, loadAllAnalytics reads a JSON config from the app assets (keys.json if present,
 * otherwise keys.txt passed through new AES().decryptHeaderData). It maps each entry under "SDKs"
 * to a plugin class name via _SDKName, creates that class by reflection and stores it in
 * _analytics. Every tracking, lifecycle and user-property override then loops over that map and
 * calls the same method on each plugin, with event and purchase calls gated per plugin. The
 * manager is a process-wide singleton, and until onCreate has loaded plugins the loops reach
 * nobody.
 */
package com.minelor.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;

/**
 * Extends Analytics so it can stand wherever one plugin is expected; its overrides forward to
 * every loaded plugin, some after also updating the manager's own state through super.
 */
public class AnalyticsManager extends Analytics {
    /**
     * Each value is both the simple class name loaded from the com.minelor.platformsdk.plugins
     * package and the key the instance is stored under, so getAnalyticsByName(AnalyticsFlurry)
     * returns that plugin only if the config listed it.
     */
    public static final String AnalyticsFacebook = "AnalyticsFacebook";
    public static final String AnalyticsTune = "AnalyticsTune";
    public static final String AnalyticsTapjoy = "AnalyticsTapjoy";
    public static final String AnalyticsInmobi = "AnalyticsInmobi";
    public static final String AnalyticsChartboost = "AnalyticsChartboost";
    public static final String AnalyticsGoogle = "AnalyticsGoogle";
    public static final String AnalyticsFlurry = "AnalyticsFlurry";
    public static final String AnalyticsUmeng = "AnalyticsUmeng";
    public static final String AnalyticsAppsflyer = "AnalyticsAppsflyer";
    public static final String AnalyticsAmazon = "AnalyticsAmazon";
    public static final String AnalyticsTalkingdata = "AnalyticsTalkingdata";
    public static final String AnalyticsAdjust = "AnalyticsAdjust";
    public static final String AnalyticsAdwords = "AnalyticsAdwords";
    public static final String AnalyticsBugly = "AnalyticsBugly";

    /**
     * Created eagerly when the class loads; sharedInstance returns this one object on every call.
     */
    private static final AnalyticsManager _sharedInstance = new AnalyticsManager();
    /**
     * Maps an upper-cased config key to a plugin name; lookups upper-case the key first, so
     * "Flurry" and "FLURRY" both match. "TUNE" and "MAT" lead to the same plugin, so if both are
     * configured the one iterated later replaces the earlier in _analytics.
     */
    private static HashMap<String, String> _SDKName = new HashMap();
    /**
     * Loaded plugins keyed by plugin name, written only by loadAllAnalytics and read by every
     * forwarding loop; HashMap iteration order is unspecified, so plugins are called in no fixed
     * order.
     */
    private HashMap<String, Analytics> _analytics = new HashMap<>();

    static {
        _SDKName.put("FACEBOOK", AnalyticsFacebook);
        _SDKName.put("TUNE", AnalyticsTune);
        _SDKName.put("MAT", AnalyticsTune);
        _SDKName.put("TAPJOY", AnalyticsTapjoy);
        _SDKName.put("INMOBI", AnalyticsInmobi);
        _SDKName.put("CHARTBOOST", AnalyticsChartboost);
        _SDKName.put("GOOGLE_ANALYTICS", AnalyticsGoogle);
        _SDKName.put("FLURRY", AnalyticsFlurry);
        _SDKName.put("UMENG", AnalyticsUmeng);
        _SDKName.put("APPSFLYER", AnalyticsAppsflyer);
        _SDKName.put("AMAZON", AnalyticsAmazon);
        _SDKName.put("TALKINGDATA", AnalyticsTalkingdata);
        _SDKName.put("ADJUST", AnalyticsAdjust);
        _SDKName.put("ADWORDS", AnalyticsAdwords);
        _SDKName.put("BUGLY", AnalyticsBugly);
    }

    /**
     * Checks only the top level of the assets folder with an exact, case-sensitive name match; an
     * IOException while listing is printed and reported as false, which sends loading to the
     * keys.txt path.
     */
    private boolean isFileExistInAssets(String fileName) {
        boolean result = false;
        try {
            String[] names = getActivity().getAssets().list("");
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(fileName)) {
                    result = true;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    final static int BUFFER_SIZE = 4096;

    /**
     * Reads until end of stream, then closes the stream.
     */
    private static byte[] InputStreamToByte(InputStream in) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[BUFFER_SIZE];
        int count = -1;
        // A 10000-byte stream is copied in reads of 4096, 4096 and 1808 bytes before read returns
        // -1; the finally closes the stream even when a read throws.
        try {
            while ((count = in.read(data, 0, BUFFER_SIZE)) != -1) outStream.write(data, 0, count);
        } finally {
            in.close();
        }
        return outStream.toByteArray();
    }

    private static InputStream byteToInputStream(byte[] in) throws Exception { // 将byte[]转为InputStream
        return new ByteArrayInputStream(in);
    }

    /**
     * Returns the live map itself, not a copy, so entries a caller adds or removes change which
     * plugins receive forwarded calls.
     */
    public HashMap<String, Analytics> getAllAnalytics() {
        return _analytics;
    }

    private void loadAllAnalytics() {
        // Loads only while the map is empty: a run that stored nothing is retried on the next
        // onCreate, but once any plugin is stored later calls skip loading entirely.
        if (_analytics.isEmpty()) {
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.newSAXParser();
                new PlistHandler();

                InputStream is = null;
                // A plain keys.json takes precedence over keys.txt when both are bundled.
                if (isFileExistInAssets("keys.json")) {
                    Log.i(TSVersion.TGTS_NAME, "[AnalyticsManager] Load all analytics from \"keys.json\"");
                    is = getActivity().getAssets().open("keys.json");
                } else {
                    // Fall back to the encrypted key file
                    Log.i(TSVersion.TGTS_NAME, "[AnalyticsManager] Load all analytics from \"keys.txt\"");
                    // If keys.txt is also absent, open throws and the catch below leaves the map
                    // empty.
                    byte[] encryptedStream = InputStreamToByte(getActivity().getAssets().open("keys.txt"));
                    is = byteToInputStream(new AES().decryptHeaderData(encryptedStream));
                }

                byte[] data = InputStreamToByte(is);
                // Decoded with the platform default charset, which is UTF-8 on Android.
                String jsonString = new String(data);
                JSONObject jsonObject = new JSONObject(jsonString);
                // optString yields an empty string when "Channel" is missing, and that value is
                // still passed to each plugin; "SDKs" is required, since getJSONObject throws
                // without it and loading stops with nothing stored.
                String channel = jsonObject.optString("Channel");
                JSONObject SDKs = jsonObject.getJSONObject("SDKs");
                Iterator<String> it = SDKs.keys();
                // The optional "_Debug" and "_LogLevel" keys replace the manager's current values,
                // which serve as the defaults when the keys are absent.
                boolean isDebugMode = jsonObject.optBoolean("_Debug", isDebugMode());
                _debugMode = isDebugMode;
                AnalyticsLogger.setDebugMode(isDebugMode);
                _logLevel = jsonObject.optInt("_LogLevel", getLogLevel());
                while (it.hasNext()) {
                    String name = it.next();
                    JSONObject infoObject = SDKs.getJSONObject(name);
                    // Example: key "Flurry" upper-cases to "FLURRY", giving AnalyticsFlurry and
                    // the class com.minelor.platformsdk.plugins.AnalyticsFlurry; keys with no
                    // mapping are logged and skipped.
                    String anAnalyticsName = _SDKName.get(name.toUpperCase());
                    if (null == anAnalyticsName) {
                        Log.i(TSVersion.TGTS_NAME, "[AnalyticsManager] Can't recognize analytics \"" + name + "\"");
                        continue;
                    }
                    // Any exception here, such as a missing plugin class, or a non-object SDK
                    // entry at getJSONObject above, jumps to the catch and ends the loop, while
                    // plugins stored before it stay loaded; an instance that is not an Analytics
                    // is dropped without a log line.
                    Object instance = Class.forName("com.minelor.platformsdk.plugins." + anAnalyticsName).newInstance();
                    if(instance instanceof Analytics) {
                        Analytics anAnalytics = (Analytics) instance;
                        // Fields are assigned directly rather than through the setters; onCreate
                        // later calls setDebugMode and setLogLevel on each plugin to apply them.
                        anAnalytics._debugMode = isDebugMode();
                        anAnalytics._logLevel = getLogLevel();
                        anAnalytics.setInfo(infoObject);
                        anAnalytics.setChannel(channel);
                        _analytics.put(anAnalyticsName, anAnalytics);
                        Log.i(TSVersion.TGTS_NAME, "[AnalyticsManager] Successfully load analytics: " + anAnalyticsName);
                    }
                }
            } catch (Exception e) {
                Log.e(TSVersion.TGTS_NAME, "[AnalyticsManager] Load analytics error", e);
            }
        }
    }

    public static AnalyticsManager sharedInstance() {
        return _sharedInstance;
    }

    public Analytics getAnalyticsByName(String analyticsName) {
        return _analytics.get(analyticsName);
    }

    /**
     * Joins each plugin's getVersion() with "|", so versions "4.1" and "2.0" give "4.1|2.0" in map
     * order; with no plugins loaded the result is an empty string.
     */
    public String getSupportedAnalyticsVersion() {
        String versions = "";
        for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
            Analytics anAnalytics = entry.getValue();
            if (versions.isEmpty())
                versions = anAnalytics.getVersion();
            else
                versions += ("|" + anAnalytics.getVersion());
        }
        return versions;
    }

    /**
     * Every trackEvent and timed-event overload follows the same rule: a plugin whose
     * isTrackCustomerEventEnabled() is false gets only a verbose log line instead of the call.
     */
    @Override
    public void trackEvent(String eventName) {
        for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
            Analytics anAnalytics = entry.getValue();
            if (anAnalytics.isTrackCustomerEventEnabled())
                anAnalytics.trackEvent(eventName);
            else
                AnalyticsLogger.VLog(anAnalytics.getName() + " disabled customer event!");
        }
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> params) {
        for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
            Analytics anAnalytics = entry.getValue();
            if (anAnalytics.isTrackCustomerEventEnabled())
                anAnalytics.trackEvent(eventName, params);
            else
                AnalyticsLogger.VLog(anAnalytics.getName() + " disabled customer event!");
        }
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> params, double valueToSum) {
        for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
            Analytics anAnalytics = entry.getValue();
            if (anAnalytics.isTrackCustomerEventEnabled())
                anAnalytics.trackEvent(eventName, params, valueToSum);
            else
                AnalyticsLogger.VLog(anAnalytics.getName() + " disabled customer event!");
        }
    }

    @Override
    public void trackTimedEventBegin(String eventName) {
        for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
            Analytics anAnalytics = entry.getValue();
            if (anAnalytics.isTrackCustomerEventEnabled())
                anAnalytics.trackTimedEventBegin(eventName);
            else
                AnalyticsLogger.VLog(anAnalytics.getName() + " disabled customer event!");
        }
    }

    @Override
    public void trackTimedEventBegin(String eventName, HashMap<String, Object> params) {
        for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
            Analytics anAnalytics = entry.getValue();
            if (anAnalytics.isTrackCustomerEventEnabled())
                anAnalytics.trackTimedEventBegin(eventName, params);
            else
                AnalyticsLogger.VLog(anAnalytics.getName() + " disabled customer event!");
        }
    }

    @Override
    public void trackTimedEventEnd(String eventName) {
        for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
            Analytics anAnalytics = entry.getValue();
            if (anAnalytics.isTrackCustomerEventEnabled())
                anAnalytics.trackTimedEventEnd(eventName);
            else
                AnalyticsLogger.VLog(anAnalytics.getName() + " disabled customer event!");
        }
    }

    @Override
    public void trackTimedEventEnd(String eventName, HashMap<String, Object> params) {
        for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
            Analytics anAnalytics = entry.getValue();
            if (anAnalytics.isTrackCustomerEventEnabled())
                anAnalytics.trackTimedEventEnd(eventName, params);
            else
                AnalyticsLogger.VLog(anAnalytics.getName() + " disabled customer event!");
        }
    }

    /**
     * Purchases use a separate switch, isTrackPurchaseEnabled(), so a plugin can accept purchases
     * while refusing custom events, or the reverse.
     */
    @Override
    public void trackPurchase(String productID, String productName, double unitPrice, int quantity, String transactionID) {
        for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
            Analytics anAnalytics = entry.getValue();
            if (anAnalytics.isTrackPurchaseEnabled())
                anAnalytics.trackPurchase(productID, productName, unitPrice, quantity, transactionID);
            else
                AnalyticsLogger.VLog(anAnalytics.getName() + " disabled purchase!");
        }
    }

    @Override
    public void onCreate(Activity activity) {
        // super.onCreate comes first; loadAllAnalytics then reads the config assets through
        // getActivity().
        super.onCreate(activity);
        loadAllAnalytics();
        for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
            Analytics anAnalytics = entry.getValue();
            anAnalytics.onCreate(activity);
            // Applies each plugin's own debug flag and log level through its setters, after the
            // plugin's onCreate has received the activity.
            anAnalytics.setDebugMode(anAnalytics.isDebugMode());
            anAnalytics.setLogLevel(anAnalytics.getLogLevel());
        }
    }

    /**
     * Lifecycle calls go to each loaded plugin with no filtering; before onCreate has loaded any,
     * they do nothing.
     */
    @Override
    public void onResume() {
        for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
            Analytics anAnalytics = entry.getValue();
            anAnalytics.onResume();
        }
    }

    @Override
    public void onPause() {
        for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
            Analytics anAnalytics = entry.getValue();
            anAnalytics.onPause();
        }
    }

    @Override
    public void onStart() {
        for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
            Analytics anAnalytics = entry.getValue();
            anAnalytics.onStart();
        }
    }

    @Override
    public void onStop() {
        for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
            Analytics anAnalytics = entry.getValue();
            anAnalytics.onStop();
        }
    }

    @Override
    public void onDestroy() {
        for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
            Analytics anAnalytics = entry.getValue();
            anAnalytics.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
            Analytics anAnalytics = entry.getValue();
            anAnalytics.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Each plugin's return value is ignored and false is returned regardless.
     */
    @Override
    public boolean onBackPressed() {
        for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
            Analytics anAnalytics = entry.getValue();
            anAnalytics.onBackPressed();
        }
        return false;
    }
    /**
     * Setters that call super first keep the manager's own copy of the value in step before
     * handing the same value to each plugin.
     */
    @Override
    public void setUserID(String userID) {
        super.setUserID(userID);
        for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
            Analytics anAnalytics = entry.getValue();
            anAnalytics.setUserID(userID);
        }
    }

    /**
     * Only forwards to the plugins; no super call is made here.
     */
    @Override
    public void setExistingUser(boolean isExistingUser) {
        for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
            Analytics anAnalytics = entry.getValue();
            anAnalytics.setExistingUser(isExistingUser);
        }
    }

    @Override
    public void setGender(String gender) {
        super.setGender(gender);
        for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
            Analytics anAnalytics = entry.getValue();
            anAnalytics.setGender(gender);
        }
    }

    @Override
    public void setAge(int age) {
        super.setAge(age);
        for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
            Analytics anAnalytics = entry.getValue();
            anAnalytics.setAge(age);
        }
    }

    /**
     * Also reaches plugins loaded from the config, overriding the "_Debug" value they were given
     * at load time.
     */
    @Override
    public void setDebugMode(boolean isDebugMode) {
        super.setDebugMode(isDebugMode);
        for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
            Analytics anAnalytics = entry.getValue();
            anAnalytics.setDebugMode(isDebugMode);
        }
    }

    @Override
    public void setCurrency(String currency) {
        super.setCurrency(currency);
        for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
            Analytics anAnalytics = entry.getValue();
            anAnalytics.setCurrency(currency);
        }
    }

    @Override
    public void setLogLevel(int logLevel) {
        super.setLogLevel(logLevel);
        for (Map.Entry<String, Analytics> entry : _analytics.entrySet()) {
            Analytics anAnalytics = entry.getValue();
            anAnalytics.setLogLevel(logLevel);
        }
    }
}
