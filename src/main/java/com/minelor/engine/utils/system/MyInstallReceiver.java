/*
 * A broadcast receiver whose onReceive body is empty, so any delivered intent has no effect.
 */
package com.minelor.engine.utils.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyInstallReceiver extends BroadcastReceiver {
	private static final String TAG =  "MyInstallReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
