/* Stand-in for the TalkingData Game Analytics SDK (com.tendcloud.tenddata): an analytics service
 * that reports to TalkingData's servers, which can't be reached from here, and is not served.
 * Keeps the charge orders requested until their success, and logs each call with its values,
 * one line under "TalkingData". */
package com.tendcloud.tenddata;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TDGAVirtualCurrency {
    /** Requested orders not yet reported as paid: order id to what was requested. */
    private static final Map<String, String> sPendingOrders = new ConcurrentHashMap<String, String>();

    public static void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType,
            double virtualCurrencyAmount, String paymentType) {
        String request = iapId + "," + currencyAmount + "," + currencyType + "," + virtualCurrencyAmount + "," + paymentType;
        sPendingOrders.put(orderId, request);
        Log.i(TalkingDataGA.TAG, "TDGAVirtualCurrency.onChargeRequest(" + orderId + "," + request + ")");
    }

    /** Logs the order's request too, or "not requested" for an unknown order. */
    public static void onChargeSuccess(String orderId) {
        String request = sPendingOrders.remove(orderId);
        Log.i(TalkingDataGA.TAG, "TDGAVirtualCurrency.onChargeSuccess(" + orderId + ") "
                + (request == null ? "not requested" : "request " + request));
    }
}
