/*
 * Hosts the native game engine on Android and drives it from the UI thread. onCreate publishes the
 * activity and a main-looper handler in static fields, initialises settings, device info and the
 * helper modules, and builds the layout and GL setup. It then either starts the engine at once or
 * first unpacks the game data and waits for message 1003. Lifecycle, key, sensor and orientation
 * events are passed to the engine as runnables on the GL thread, and most lifecycle callbacks are
 * also forwarded to the analytics manager. On destroy, the helpers are purged before the engine is
 * torn down on the GL thread.
 */
package com.minelor.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.minelor.engine.google.gcm.GCMUtils;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.data.DataUtils;
import com.minelor.engine.utils.gl.GL2JNILib;
import com.minelor.engine.utils.gl.GL2JNIView;
import com.minelor.engine.utils.input.TextInput;
import com.minelor.engine.utils.notification.LocalNotificationService;
import com.minelor.engine.utils.notification.NotificationUtils;
import com.minelor.engine.utils.system.DeviceInfo;
import com.minelor.engine.utils.view.MyRelativeLayout;
import com.minelor.facebook.FacebookInterface;
import com.minelor.platformsdk.AnalyticsManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The engine's activity: sets up the helpers, the game layout and the GL view, unpacks the game
 * data on a new version, then starts the native engine on the GL thread. The game's own activity
 * supplies its keys and names through the abstract getters.
 */
public abstract class GameActivity extends Activity {

	static {
		// The library is loaded when the class is first initialised, so it is in place before
		// onCreate makes any GL2JNILib call.
		System.loadLibrary("game");
	}

	/**
	 * Static so that helpers such as GoogleInterface and WebViewUtils can reach the activity.
	 * onCreate assigns it, so the most recently created instance wins.
	 */
	public static GameActivity gameActivity = null;
	/**
	 * Built on the main looper: a message sent from any thread runs handleGameMessage on the UI
	 * thread.
	 */
	public static Handler gameHandler = null;
	/** True on a first install (no version saved yet). */
	public static boolean FIRST_LAUNCH = false;

	/**
	 * Set to true in onPause and false in onResume, so it reads true while the activity is not in
	 * the foreground.
	 */
	public boolean isEnterBackground = false;
	/**
	 * Not assigned in this class. Yet startEngine, the lifecycle methods, the sensor listener and
	 * onConfigurationChanged all dereference it, so it must be set before any of them runs.
	 */
	public GL2JNIView mGLView = null;

	private MyRelativeLayout mGameLayout = null;
	private ProgressDialog mProgressDialog = null;

	private final SensorEventListener mAccelerometerListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			// The three axis values are copied into finals before queueing, because the runnable
			// runs later on the GL thread.
			final float x = event.values[0];
			final float y = event.values[1];
			final float z = event.values[2];
			mGLView.queueEvent(new Runnable() {
				@Override
				public void run() {
					GL2JNILib.accelerometerEvent(x, y, z);
				}
			});
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	public abstract String getProjectID();

	public abstract String getSharedPreferenceName();

	public abstract String getAppsflyerKey();

	public abstract String getFlurryKey();

	public abstract String getFacebookAppID();

	public abstract String getUmengChannel();

	public abstract String getUmengKey();

	public MyRelativeLayout getGameLayout() {
		return mGameLayout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gameActivity = this;
		gameHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleGameMessage(msg);
			}
		};
		DataUtils.initGameSettings();
		// Read after initGameSettings so the first-install check sees the loaded settings.
		FIRST_LAUNCH = DataUtils.isFirstInstall();
		DeviceInfo.init();

		mGameLayout = new MyRelativeLayout(this);
		setContentView(mGameLayout);

		// GL2JNIView reads GL2JNILib.mPixelSize, mDepthSize and mStencilSize in its constructor,
		// so these setup calls must stay ahead of view creation.
		GL2JNILib.setupPaths();
		GL2JNILib.getViewSettings();
		GL2JNILib.createView();
		TextInput.init();
		NotificationUtils.init();
		CommonUtils.init();
		GCMUtils.registerGCMService(this);
		FacebookInterface.initFacebookSdk();
		AnalyticsManager.sharedInstance().onCreate(this);

		// If unpacking fails (message 1001), only an alert is shown and startEngine is never
		// reached.
		if (DataUtils.isAppVersionExpired()) {
			// The engine starts on message 1003, once the data is in place.
			DataUtils.unzipGameData();
		} else {
			startEngine();
		}
	}

	/**
	 * The engine runs on the GL thread; its init goes there ahead of the renderer's calls.
	 */
	private void startEngine() {
		mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				GL2JNILib.init();
			}
		});
	}

	/**
	 * 1000 unpack started, 1002 progress (arg1 percent), 1001 unpack failed, 1003 unpack done,
	 * 1004 keep the screen on, 1005 let it sleep.
	 */
	private void handleGameMessage(Message msg) {
		// A code not listed here is ignored.
		switch (msg.what) {
		case 1000:
			// The dialog is not cancelable, so the user cannot dismiss it mid-unpack. Its max of
			// 100 matches the percent sent in arg1 of message 1002.
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.unzip_message));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setMax(100);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			break;
		case 1002:
			// A progress message that arrives before 1000 or after the dialog is dismissed is
			// dropped.
			if (mProgressDialog != null) {
				mProgressDialog.setProgress(msg.arg1);
			}
			break;
		case 1001:
			dismissProgressDialog();
			new AlertDialog.Builder(this).setMessage(R.string.unzip_failed)
					.setPositiveButton(R.string.ok, null).setCancelable(false).show();
			break;
		case 1003:
			dismissProgressDialog();
			startEngine();
			break;
		case 1004:
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;
		case 1005:
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;
		}
	}

	/**
	 * The field is cleared so that later progress messages are ignored and a second dismiss does
	 * nothing.
	 */
	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * 1 exit the game, 8 no Google account, 9 Google authentication failed.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// These are the activity's managed dialogs, shown by id through showDialog. Ids 8 and 9
		// only inform the user.
		switch (id) {
		case 1:
			return new AlertDialog.Builder(this).setMessage(R.string.exit_game_message)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the positive button ends the activity; the negative button's
							// null listener just closes the dialog.
							finish();
						}
					}).setNegativeButton(R.string.no, null).create();
		case 8:
			return new AlertDialog.Builder(this).setMessage(R.string.gcm_account_missing)
					.setPositiveButton(R.string.ok, null).create();
		case 9:
			return new AlertDialog.Builder(this).setMessage(R.string.gcm_authentication_failed)
					.setPositiveButton(R.string.ok, null).create();
		}
		return super.onCreateDialog(id);
	}

	/**
	 * samplingPeriod is the sampling rate (a SensorManager.SENSOR_DELAY_* value or microseconds),
	 * maxReportLatency the longest delay in microseconds before readings are reported.
	 */
	public void enableAccelerometer(boolean enabled, int samplingPeriod, int maxReportLatency) {
		SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		if (enabled) {
			// The four-argument registerListener lets readings be batched for up to
			// maxReportLatency before they are delivered.
			sensorManager.registerListener(mAccelerometerListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), samplingPeriod, maxReportLatency);
		} else {
			// Removes this listener from every sensor it is registered with.
			sensorManager.unregisterListener(mAccelerometerListener);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsManager.sharedInstance().onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isEnterBackground = false;
		// The GL thread is resumed first, then the engine is told it is in the foreground.
		mGLView.onResume();
		mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				GL2JNILib.stateChanged(true);
			}
		});
		CommonUtils.onLuaResume();
		// Coming to the foreground stops the local push service and resets both notification
		// counters.
		NotificationUtils.stopLocalPushService();
		NotificationUtils.clearNotificationCount();
		LocalNotificationService.clearNotificationCount();
		AnalyticsManager.sharedInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isEnterBackground = true;
		mGLView.onPause();
		mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				// Tells the engine it has gone to the background.
				GL2JNILib.stateChanged(false);
			}
		});
		CommonUtils.onLuaPause();
		AnalyticsManager.sharedInstance().onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		AnalyticsManager.sharedInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		// Analytics and helper purges come first, so their own GL-thread work is queued ahead of
		// the engine's destroy.
		AnalyticsManager.sharedInstance().onDestroy();
		CommonUtils.purge();
		TextInput.purge();
		NotificationUtils.purge();
		GCMUtils.purge();
		DataUtils.purge();
		DeviceInfo.purge();
		// Queued after the purges' releases. Removing the window ends the GL thread and drops
		// what is still queued, so wait (briefly) until the engine has been destroyed.
		final CountDownLatch destroyed = new CountDownLatch(1);
		mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				GL2JNILib.destroy();
				destroyed.countDown();
			}
		});
		try {
			// The await result is ignored: after a timeout, super.onDestroy runs even if the
			// engine has not been destroyed. An interrupt is re-asserted rather than swallowed.
			destroyed.await(2, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result reaches both handlers, including Google Play's achievement and leaderboard
		// requests (5001 and 5002).
		FacebookInterface.handleActivityResult(requestCode, resultCode, data);
		AnalyticsManager.sharedInstance().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The back key goes to the engine, which decides (e.g. the exit dialog); the activity stays.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is taken over; every other key keeps the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		AnalyticsManager.sharedInstance().onBackPressed();
		CommonUtils.onBackKeyPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Copied into a final so the runnable can carry it to the GL thread.
		final int orientation = newConfig.orientation;
		mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				GL2JNILib.orientationChanged(orientation);
			}
		});
	}
}
