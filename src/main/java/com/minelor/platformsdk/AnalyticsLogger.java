package com.minelor.platformsdk;

import android.util.Log;

/**
 * Log lines of the analytics manager and plug-ins, under TSVersion.TGTS_NAME. Verbose lines only
 * in debug mode.
 */
public class AnalyticsLogger {
    private static boolean _debugMode;

    public static void setDebugMode(boolean isDebugMode) {
        _debugMode = isDebugMode;
    }

    public static void VLog(String msg) {
        if (_debugMode)
            Log.v(TSVersion.TGTS_NAME, msg);
    }

    public static void DLog(String msg) {
        Log.d(TSVersion.TGTS_NAME, msg);
    }

    public static void ILog(String msg) {
        Log.i(TSVersion.TGTS_NAME, msg);
    }

    public static void WLog(String msg) {
        Log.w(TSVersion.TGTS_NAME, msg);
    }

    /** Assert priority: shown at every log level. */
    public static void ALog(String msg) {
        Log.println(Log.ASSERT, TSVersion.TGTS_NAME, msg);
    }

    public static void ELog(String msg, Throwable e) {
        Log.e(TSVersion.TGTS_NAME, msg, e);
    }
}
