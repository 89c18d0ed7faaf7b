package com.minelor.platformsdk;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsUtils {
    /** Copies the params with each value as text (String.valueOf, so a null value becomes "null"). */
    public static HashMap<String, String> convertToStringMap(HashMap<String, Object> params) {
        HashMap<String, String> result = new HashMap<String, String>();
        for (Map.Entry<String, Object> entry : params.entrySet())
            result.put(entry.getKey(), String.valueOf(entry.getValue()));
        return result;
    }

    /** The store the game is sold in. */
    public static String getMarketType() {
        return "Google Play";
    }
}
