/*
 * Constant log tag and version strings for the SDK.
 */
package com.minelor.platformsdk;

public class TSVersion {
    public static final String TGTS_NAME = "TGTS";
    public static final String TGTS_VERSION = "1.2";
    public static final String SVN_VERSION = "1753";
}
