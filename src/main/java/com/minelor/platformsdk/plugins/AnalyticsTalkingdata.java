/*
 * Reports analytics to TalkingData Game Analytics. onCreate initializes the SDK with the "AppID"
 * value and a channel ID, and onResume and onPause forward the activity lifecycle. User attributes
 * go to a TDGAAccount that getGAAccount creates lazily and caches in _GAAccount. Purchases are
 * reported as a charge request, followed five seconds later by a charge success sent from a timer
 * thread.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;

import com.minelor.platformsdk.Analytics;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class AnalyticsTalkingdata extends Analytics
{

    public void onCreate(Activity activity) {
        super.onCreate(activity);

        ILog("onCreate() keys " + getInfo().toString());

        // configure Talkingdata
        String appID = getInfo().optString("AppID");
        // The null fallback shows when "ChannelID" is absent, and the channel then defaults to
        // "GooglePlay".
        String channelID = getInfo().optString("ChannelID", null);
        if (channelID == null) {
            channelID = "GooglePlay";
        }
        TalkingDataGA.init(activity.getApplicationContext(), appID, channelID);
    }
    public void onResume() {
        TalkingDataGA.onResume(getActivity());
    }
    public void onPause() {
        TalkingDataGA.onPause(getActivity());
    }
    /**
     * A null or empty ID clears the cached account, so the next attribute call has getGAAccount
     * register one under the device ID.
     */
    public void setUserID(String userID) {
        _userID = userID;
        if (userID == null || userID.length() == 0) {
            _GAAccount = null;
        } else {
            _GAAccount = TDGAAccount.setAccount(userID);
        }
    }

    public void setAge(int age) {
        _age = age;
        getGAAccount().setAge(age);
    }

    /**
     * "m" and "f" map to MALE and FEMALE, and any other string is sent as UNKNOW; _gender keeps
     * the raw value.
     */
    public void setGender(String gender) {
        _gender = gender;
        TDGAAccount.Gender gaGender;

        if (gender.equals("m")) {
            gaGender = TDGAAccount.Gender.MALE;
        } else if (gender.equals("f")) {
            gaGender = TDGAAccount.Gender.FEMALE;
        } else{
            gaGender = TDGAAccount.Gender.UNKNOW;
        }

        getGAAccount().setGender(gaGender);
    }

    public void setLevel(int level) {
        _level = level;
        getGAAccount().setLevel(level);
    }

    public void trackEvent(String eventID, HashMap<String, Object> params) {
        ILog("logEvent("+eventID+","+params+")");
        TalkingDataGA.onEvent(eventID, params);
    }
    /**
     * The amount is price times quantity, so 0.99 and 3 give 2.97, in the currency from
     * getCurrency(). A null or empty transaction ID is replaced first, so the request and the
     * delayed success both use the same ID.
     */
    public void trackPurchase(String id, String name, double price, int quantity, String transactionId) {
        ILog("logPurchase("+id+","+name+","+price+","+quantity+","+transactionId+")");

        try {
            if (transactionId == null || transactionId.length() == 0) {
                transactionId = generateRandomTransactionID(getUserID());
            }

            TDGAVirtualCurrency.onChargeRequest(transactionId, id, price*quantity, getCurrency(),
                0, "GooglePlay");

            // the real transaction status is not known here;
            // report onChargeSuccess after a fixed delay
            onChargeSuccessAfterDelay(transactionId, 5.0);
        } catch (Exception e) {
            ELog("logPurchase failed", e);
        }
    }
    /**
     * Each call creates its own Timer, cancelled after its one task. A delay of 5.0 s becomes
     * 5000 ms.
     */
    private void onChargeSuccessAfterDelay(String transactionID, double delayInSecond) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            private String _transactionID;

            // Stores the ID in the task and returns the task itself, so it can be set and passed
            // to schedule in one expression.
            public TimerTask setTimer(String transactionID) {
                _transactionID = transactionID;
                return this;
            }

            @Override
            public void run() {
                TDGAVirtualCurrency.onChargeSuccess(_transactionID);
                // The timer, and so its thread, ends after the task's single run.
                timer.cancel();
            }
        }.setTimer(transactionID), (long)(1000 * delayInSecond));
    }
    public String getVersion() {
        return "Talkingdata3.2.12";
    }
    /**
     * Returns the cached account if one exists. Otherwise it registers an account under the user
     * ID, or under the TalkingData device ID when no user ID is set, and caches it. setAge,
     * setGender and setLevel all come through here, so attributes set before setUserID go to the
     * device-ID account.
     */
    private TDGAAccount getGAAccount() {
        if (_GAAccount != null) {
            return _GAAccount;
        } else if (_userID == null || _userID.length() == 0) {
            _GAAccount = TDGAAccount.setAccount(TalkingDataGA.getDeviceId());
            return _GAAccount;
        } else {
            _GAAccount = TDGAAccount.setAccount(getUserID());
            return _GAAccount;
        }
    }

    TDGAAccount _GAAccount;
}
