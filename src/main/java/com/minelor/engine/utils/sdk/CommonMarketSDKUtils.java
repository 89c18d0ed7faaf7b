package com.minelor.engine.utils.sdk;

import com.minelor.platformsdk.AnalyticsManager;

import java.util.HashMap;

public class CommonMarketSDKUtils
{
	/** Hands the event to the analytics plug-ins, with msg as its one parameter under "msg". */
	public static void trackEvent(String eventName, String msg)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msg", msg);
		AnalyticsManager.sharedInstance().trackEvent(eventName, params);
	}
}
