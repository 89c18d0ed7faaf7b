/* Stand-in for the TalkingData Game Analytics SDK (com.tendcloud.tenddata): an analytics service
 * that reports to TalkingData's servers, which can't be reached from here, and is not served.
 * An account is named by its id and logs what it is told about its player, one line under "TalkingData". */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAAccount {
    public enum Gender { MALE, FEMALE, UNKNOW }

    private final String mAccountId;

    private TDGAAccount(String accountId) {
        mAccountId = accountId;
    }

    public static TDGAAccount setAccount(String accountId) {
        Log.i(TalkingDataGA.TAG, "TDGAAccount.setAccount(" + accountId + ")");
        return new TDGAAccount(accountId);
    }

    public void setAge(int age) {
        Log.i(TalkingDataGA.TAG, "TDGAAccount(" + mAccountId + ").setAge(" + age + ")");
    }

    public void setGender(Gender gender) {
        Log.i(TalkingDataGA.TAG, "TDGAAccount(" + mAccountId + ").setGender(" + gender + ")");
    }

    public void setLevel(int level) {
        Log.i(TalkingDataGA.TAG, "TDGAAccount(" + mAccountId + ").setLevel(" + level + ")");
    }
}
