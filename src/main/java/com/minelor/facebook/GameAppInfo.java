/*
 * Stores the one Activity set through setMainActivity and derives the application context and the
 * files directory path from it. Until an activity is set, both getters log an error and return
 * null, so setMainActivity has to be called first.
 */
package com.minelor.facebook;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Holds the main activity and derived app information.
 */
public class GameAppInfo {
	private static final String TAG = "Facebook";
	/**
	 * Set only through setMainActivity and returned as is by getMainActivity, which may be null.
	 */
	private static Activity main_activity = null;

	public static void setMainActivity(Activity activity){
		main_activity = activity;
	}

	/**
	 * Gives the application context rather than the activity, or null with an error log if no
	 * activity has been set.
	 */
	public static Context getAppContext(){
		Context app_context = null;
		if(main_activity != null){
			app_context =  main_activity.getApplicationContext();
		}else{
			Log.e(TAG, "please set main activity before call this method!");
		}
		return app_context;
	}

	public static String getAppDir(){
		String app_dir = null;
		if(main_activity != null){
			// Absolute path of the app's private files directory, obtained through the stored
			// activity.
			app_dir = main_activity.getFilesDir().getAbsolutePath();
		}
		else{
			Log.e(TAG, "please set main activity before call this method!");
		}
		return app_dir;
	}

	public static Activity getMainActivity(){
		return main_activity;
	}
}
