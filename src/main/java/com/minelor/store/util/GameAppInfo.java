/*
 * Gives store code the app's activity, context and directories through a static activity reference
 * that setMainActivity may set; until then each lookup falls back to GameActivity.gameActivity.
 * The payment provider is a fixed string.
 */
package com.minelor.store.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.system.DeviceInfo;

public class GameAppInfo {
	private static Activity main_activity = null;
	
	public static void setMainActivity(Activity activity)
	{
		main_activity = activity;
	}
	
	public static Context getAppContext()
	{
		return (main_activity == null) ? GameActivity.gameActivity.getApplicationContext() : main_activity.getApplicationContext();
	}
	public static String getAppDir() {
		return (main_activity== null) ? GameActivity.gameActivity.getFilesDir().getAbsolutePath():main_activity.getFilesDir().getAbsolutePath();
	}

	public static String getExternalDocDir()
	{
		String external_path = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The sub-path is appended without a separator, so it must begin with its own slash;
		// CustomGameActivity.onCreate fills it in.
		return external_path + DeviceInfo.DOC_SUB_PATH;		
	}

	public static Activity getMainActivity() {
		return (main_activity == null) ? GameActivity.gameActivity : main_activity;
	}
	
	public static String getPaymentProvider()
	{
		return "gplay";		
	}
}
