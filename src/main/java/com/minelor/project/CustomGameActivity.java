/*
 * Supplies project-specific configuration to the engine's base activity. On creation it records
 * itself as the shared gameActivity, copies three path resources into static DeviceInfo fields and
 * logs them, then hands off to the base onCreate. The overridden getters return identifiers read
 * from string resources or fixed strings.
 */
package com.minelor.project;

import android.os.Bundle;

import com.ralmevia.zombiestate_android.R;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;

public class CustomGameActivity extends GameActivity {
	private static final String TAG = "CustomGameActivity";
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Assigned first because the getString calls below, and the later getters, go through this
		// static reference.
		gameActivity = this;
		DeviceInfo.APP_SUB_PATH = gameActivity.getString(R.string.APP_SUB_PATH);
		DeviceInfo.DOC_SUB_PATH = gameActivity.getString(R.string.DOC_SUB_PATH);
		DeviceInfo.AUTOUP_SUB_PATH = gameActivity.getString(R.string.AUTOUP_SUB_PATH);
		DebugUtil.LogVerbose(TAG, "apppath "+DeviceInfo.APP_SUB_PATH +" "+R.string.APP_SUB_PATH);
		DebugUtil.LogVerbose(TAG, "docpath "+DeviceInfo.DOC_SUB_PATH +" "+R.string.DOC_SUB_PATH);
		DebugUtil.LogVerbose(TAG, "cachepath "+DeviceInfo.AUTOUP_SUB_PATH +" "+R.string.AUTOUP_SUB_PATH);
		// Called last, after the static fields above are populated.
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public String getProjectID() {
		return gameActivity.getString(R.string.APP_SUB_PATH);
	}

	
	@Override
	public String getSharedPreferenceName() {
		return gameActivity.getString(R.string.PreferenceName);
	}
	
	@Override
	public String getAppsflyerKey() {
		return "YOUR_APPSFLYER_DEV_KEY";
	}
	
	@Override
	public String getFlurryKey() {
		  return "YOUR_FLURRY_API_KEY";
	}
	
	@Override
	public String getFacebookAppID()
	{
		return getString(R.string.facebook_app_id);
	}
	
	@Override
	public String getUmengChannel()
	{
		return "Google Play";
	}
	
	@Override
	public String getUmengKey() 
	{
		return "YOUR_UMENG_APP_KEY";
	}
	
}
