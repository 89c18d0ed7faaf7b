/*
 * Static bridge between the game's native layer and Android. Most methods hand device data
 * straight through from DeviceInfo, GoogleInterface, WebViewUtils or DataUtils, or act on the
 * running GameActivity. Work moves between threads in three ways: runOnUiThread or
 * GameActivity.gameHandler for Android UI work, mGLView.queueEvent for calls back into native
 * code, and a wait/notify handshake on GLThreadLock that blocks the caller until a UI-thread step
 * has finished. Results of asynchronous work, such as a downloaded image or a pressed alert
 * button, come back through native callbacks run on the GL thread. init and purge set up and
 * release the same two native bridges.
 */
package com.minelor.engine.utils.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.minelor.engine.GameActivity;
import com.minelor.engine.R;
import com.minelor.engine.utils.alert.CustomAlertDialog;
import com.minelor.engine.utils.data.DataUtils;
import com.minelor.engine.utils.network.ExtHttpConnection;
import com.minelor.engine.utils.notification.NotificationUtils;
import com.minelor.engine.utils.sdk.CommonMarketSDKUtils;
import com.minelor.engine.utils.sdk.GoogleInterface;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;
import com.minelor.engine.utils.webview.WebViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashMap;

public class CommonUtils
{

	private static final String TAG = "CommonUtils";
	private static final boolean DEBUG = false;
	/**
	 * Created when the class is first loaded, so this Handler is bound to the Looper of whichever
	 * thread loads the class; the methods below post to GameActivity.gameHandler instead.
	 */
	public static Handler gameHandler = new Handler();

	/** Initializes the native bridges. */
	public static void init()
	{
		// Runs on the calling thread, whereas purge queues the matching release calls on the GL
		// thread.
		initJNI();
		initSysmailJNI();
	}

	public static void killSelf()
	{
		// Kills this app's own process at once, so no activity lifecycle callbacks run after it.
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
	}

	public static String getAppVersion()
	{
		DebugUtil.LogErr(TAG, String.format("getAppVersion %s ", DeviceInfo.getVersionName()));
		return DeviceInfo.getVersionName();
	}

	public static String getTimeZone()
	{
		return DeviceInfo.getTimeZone();
	}

	public static String getUDID()
	{
		return DeviceInfo.getUdid();
	}

	public static String getAndroidId()
	{
		return DeviceInfo.getAndroidId();
	}

	public static String getMacAddress()
	{
		// Only the separators change, so "aa:bb:cc" becomes "aa-bb-cc".
		return DeviceInfo.getMacAddress().replace(":", "-");
	}

	public static String getXMLStringByName(String name)
	{
		String str = "";
		try
		{

			// Looks the resource id up by reflection on the generated R.string class; an unknown
			// name makes getField throw, the catch below logs it, and the method returns "".
			Field strField = R.string.class.getField(name);
			if (strField != null)
				str = GameActivity.gameActivity.getString(strField.getInt(null));
		}
		catch (Exception e)
		{
			DebugUtil.LogException(TAG, e);
		}
		return str;
	}

	public static int getDragPixes()
	{
		DisplayMetrics dm = new DisplayMetrics();
		GameActivity.gameActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Scales a fixed drag distance by vertical density: at 264 dpi this gives 6 * 264 / 132 =
		// 12 pixels, and at 320 dpi 14.54 truncated to 14.
		int dragPixes = (int) ((6.0f * dm.ydpi) / 132.0f);
		return dragPixes;
	}

	public static String getGameName()
	{
		return DeviceInfo.getAppName();
	}

	public static String getDeviceInfo()
	{
		return DeviceInfo.getDeviceInfo();
	}

	public static String getDeviceLanguage()
	{
		return DeviceInfo.getLanguage();
	}

	public static int getAndroidDeviceMem()
	{
		Long totalMem = DeviceInfo.getTotalMem();
		// Clamps to int range before the cast; 3 GiB (3221225472 bytes) would overflow an int and
		// is returned as 2147483647.
		return (int) Math.min(totalMem, Integer.MAX_VALUE);
	}

	public static void showExitGameDialog()
	{

		// Dialogs must be shown from the UI thread, so the request is posted there and this method
		// returns before the dialog appears.
		GameActivity.gameActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				GameActivity.gameActivity.showDialog(1);
			}
		});
	}

	public static void showMoreApps()
	{

	}

	public static void trackEvent(String eventName, String msg)
	{
		CommonMarketSDKUtils.trackEvent(eventName, msg);
	}

	// -------------------------------------------------------------GOOGLE+
	public static boolean gplayLogin()
	{
		// Each gplay method hands off to the GoogleInterface singleton and returns its boolean
		// unchanged.
		return GoogleInterface.getInstance().login();
	}

	public static boolean gplayIsLogined()
	{
		return GoogleInterface.getInstance().isConnected();
	}

	public static boolean gplayAchievement(String achievement)
	{

		return GoogleInterface.getInstance().unlockAchievement(achievement);
	}

	public static boolean gplayShowAchievements()
	{
		return GoogleInterface.getInstance().displayAchievements();
	}

	public static boolean gplayShowLeaderboard(String leaderboardID)
	{
		return GoogleInterface.getInstance().displayLeaderboard(leaderboardID);
	}

	public static boolean gplayUpdateLeaderboards(String leaderboardID, String score)
	{

		return GoogleInterface.getInstance().updateLeaderboardsData(leaderboardID, score);

	}

	public static native void onGplayConnected(boolean con);

	// -------------------------------------------------------------END

	public static boolean downBitMap(final String url, final String fileName)
	{
		System.out.println(url);
		// The download runs on a new thread and this method returns true at once. The result
		// reaches native code only through onDownBitMapEnd on the GL thread, as false when the
		// download or the save fails.
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{

				try
				{
					URL imageUrl = new URL(url);
					InputStream in = imageUrl.openConnection().getInputStream();
					// decodeStream yields null for data it can't decode; saveBitmap then throws
					// inside its own try, and the result reported is false.
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// ret is final so the GL-thread callback below can capture it.
					final boolean ret = saveBitmap(bitmap, fileName);
					Thread.sleep(1000);
					runOnGLThread(new Runnable()
					{
						@Override
						public void run()
						{
							onDownBitMapEnd(fileName, ret);
						}
					});
				}
				catch (Exception e)
				{
					runOnGLThread(new Runnable()
					{
						@Override
						public void run()
						{
							onDownBitMapEnd(fileName, false);
						}
					});
				}

			}
		};
		new Thread(r).start();
		return true;
	}

	public static boolean saveBitmap(Bitmap bitmap, String fileName) throws Exception
	{
		String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// mkdirs also returns false when the directory already exists, so this log line does not
		// mean the save will fail.
		File data2Dir = new File(sdCardPath + DeviceInfo.AUTOUP_SUB_PATH + "/data2");
		if (!data2Dir.mkdirs())
			DebugUtil.LogDebug(TAG, "Directory not created");

		// The image is written as <external storage><AUTOUP_SUB_PATH>/data2/<fileName>.png, the
		// same folder deleteFBIcon scans.
		File file = new File(sdCardPath + DeviceInfo.AUTOUP_SUB_PATH + "/data2", fileName + ".png");
		boolean ret = false;
		try
		{
			FileOutputStream out = new FileOutputStream(file);
			try
			{
				// The return value is compress's own success flag, and the stream is closed in
				// finally even when compress throws.
				ret = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			}
			finally
			{
				out.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// False when the file can't be opened or written, because those exceptions are caught
		// above rather than thrown to the caller.
		return ret;
	}

	public static void deleteFBIcon() throws Exception
	{
		String fbIconDir = Environment.getExternalStorageDirectory().getAbsolutePath() + DeviceInfo.AUTOUP_SUB_PATH
				+ "/data2/";
		File data2Dir = new File(fbIconDir);
		// The match uses full paths, so the prefix includes the directory and only files directly
		// in data2 named facebookUserIcon_*.png are deleted, as saved by downBitMap with such a
		// fileName.
		String preFbIcon = fbIconDir + "facebookUserIcon_";
		File[] files = data2Dir.listFiles();
		// The directory may not exist yet
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++)
		{
			if (files[i].toString().startsWith(preFbIcon) && files[i].toString().endsWith(".png"))
			{
				try
				{
					files[i].delete();
				}
				catch (Exception e)
				{

				}
			}

		}
	}

	private static native void onDownBitMapEnd(String fileName, boolean isOk);

	private static native void callLuaOnPause();

	private static native void callLuaOnResume();

	public static void showInterstitial(String type)
	{
	}

	public static void openURL(String url)
	{

		DebugUtil.LogDebug(TAG, "openURL: " + url);

		// The URL is normalised by ExtHttpConnection before it is captured for the posted
		// Runnable.
		final String formatUrl = ExtHttpConnection.formatUrl(url);

		GameActivity.gameHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(formatUrl));
					// Store links start their activity directly; every other URL goes through a
					// chooser titled with open_url_tip.
					if (formatUrl.indexOf("market://") != -1)
					{
						GameActivity.gameActivity.startActivity(intent);
					}
					else
					{
						GameActivity.gameActivity.startActivity(Intent.createChooser(intent,
								GameActivity.gameActivity.getString(R.string.open_url_tip)));
					}
				}
				catch (Exception e)
				{
					if (formatUrl.indexOf("market://") != -1)
					{
						// http://play.google.com/store/apps/details?
						// market://details?id=
						String googlePlayUrl = "http://play.google.com/store/apps/details?"
								+ formatUrl.substring("market://details?".length());
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayUrl));
						GameActivity.gameActivity.startActivity(Intent.createChooser(intent,
								GameActivity.gameActivity.getString(R.string.open_url_tip)));
					}
					else
					{
						DebugUtil.LogException(TAG, e);
					}
				}
			}
		});
	}

	public static int getAndroidDeviceAvailMem()
	{
		Long availMem = DeviceInfo.getAvailMem();
		return (int) Math.min(availMem, Integer.MAX_VALUE);
	}

	public static String getBundleIdentifier()
	{
		return DeviceInfo.getPackageName();
	}

	public static String getDeviceVersion()
	{
		return DeviceInfo.getDeviceVersion();
	}

	public static String getOSVersion()
	{
		return DeviceInfo.getOsVersion();
	}

	public static void disableIdleTimer(boolean idleTimer)
	{
		if (idleTimer)
		{
			// true and false send two different message codes, handled by GameActivity's handler.
			GameActivity.gameHandler.sendEmptyMessage(1004);
		}
		else
		{
			GameActivity.gameHandler.sendEmptyMessage(1005);
		}
	}

	/**
	 * Tells whether Wi-Fi is connected.
	 * 
	 * @return 1 when connected over Wi-Fi, otherwise 0
	 */
	public static int isReachableWifi()
	{
		// Returns an int rather than a boolean: 1 only when the Wi-Fi network info reports
		// connected, 0 otherwise, including when the type is invalid or the info is null.
		int result = 0;
		ConnectivityManager manager = DeviceInfo.getConnectManager();
		if (manager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI))
		{
			NetworkInfo netInfo = DeviceInfo.getConnectManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (netInfo != null && netInfo.isConnected())
				result = 1;
		}
		return result;
	}

	public static int isNetConnected()
	{
		int connected = 0;
		// Mobile data is checked first; Wi-Fi is only queried when mobile is not connected, and
		// either one gives 1.
		if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_MOBILE))
		{
			NetworkInfo mobileInfo = DeviceInfo.getConnectManager().getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobileInfo != null && mobileInfo.isConnected())
			{
				connected = 1;
			}
		}
		if (connected == 0 && ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI))
		{
			NetworkInfo wifiInfo = DeviceInfo.getConnectManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiInfo != null && wifiInfo.isConnected())
			{
				connected = 1;
			}
		}
		return connected;
	}

	/**
	 * Shared by showAlertView and every webview method: each call resets it to false, and the
	 * UI-thread step sets it to true under GLThreadLock once its work is done.
	 */
	private static volatile boolean isMainThreadFinished = false;
	/**
	 * Monitor for the handshake; the UI-thread Runnable holds it while working and calls notify,
	 * and the caller waits on it.
	 */
	private static final Object GLThreadLock = new Object();

	public static void showAlertView(final String message, final int tag)
	{
		// Reset before posting so the wait loop below can't see a true left over from an earlier
		// call.
		isMainThreadFinished = false;
		GameActivity.gameActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				synchronized (GLThreadLock)
				{
					CustomAlertDialog alertDialog = new CustomAlertDialog(GameActivity.gameActivity);
					// The dialog can't be cancelled, so only the OK button closes it.
					alertDialog
							.setAlertTag(tag)
							.setMessageTxt(message == null ? "" : message)
							.setPositiveBtn(GameActivity.gameActivity.getString(R.string.ok),
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											// The tag is read back from the dialog, so native code
											// receives the same tag that was passed in.
											final CustomAlertDialog alert = (CustomAlertDialog) dialog;
											final int alertTag = alert.getAlertTag();
											// The callback into native code is queued on the GL
											// thread rather than run on the UI thread that handles
											// the click.
											GameActivity.gameActivity.mGLView.queueEvent(new Runnable()
											{
												@Override
												public void run()
												{
													callLuaOnAlertViewCanceled(alertTag);
												}
											});
										}
									}).setCancelable(false);
					alertDialog.show();
					// The flag is set only after show, so the caller is released once the dialog
					// is on screen, not once it is dismissed.
					isMainThreadFinished = true;
					GLThreadLock.notify();
				}
			}
		});
		synchronized (GLThreadLock)
		{
			// The loop guards against waking without the flag set; an interrupt is logged and the
			// wait goes on.
			while (!isMainThreadFinished)
			{
				try
				{
					GLThreadLock.wait();
				}
				catch (InterruptedException e)
				{
					DebugUtil.LogException(TAG, e);
				}
			}
		}

	}

	private static native void callLuaOnAlertViewCanceled(int tag);

	public static boolean sendMail(String receiver, String subject, String content)
	{
		Log.e("dev", "sendMailInJava " + receiver + " " + content);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { receiver });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, content);

		GameActivity.gameActivity.startActivity(Intent.createChooser(intent, GameActivity.gameActivity
				.getString(R.string.send_mail_tip)));

		return true;
	}

	public static void setLocale(String luaLanguageCode)
	{
		// Converts the Lua code first, so "jp" is stored as "ja" and any unknown code as "en".
		setLocale(GameActivity.gameActivity, LocaleUitls.getIOSLanguageCodeFromLua(luaLanguageCode));
	}

	public static void setLocale(Activity activity, String languageCode)
	{
		// Only stores the choice, and only when it differs from the saved code; nothing here
		// applies the locale to resources.
		if (!languageCode.equals(DataUtils.getGameSetLanguageCode()))
		{
			DataUtils.saveStringValue(DataUtils.KEY_GAME_SET_LANGUAGE, languageCode);
		}
	}

	public static native void restartGame();

	public static String getCountryCode()
	{
		Context ctx = GameActivity.gameActivity;
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String iso = "";
		// The telephony service may be absent, in which case iso stays "" and the locale fallback
		// below is used.
		if (tm != null)
			iso = tm.getSimCountryIso();
		if (iso.equals(""))
			iso = ctx.getResources().getConfiguration().locale.getCountry();
		// Normalised, so a SIM value of "us" is returned as "US".
		String code = iso.trim().toUpperCase();
		DebugUtil.LogDebug(TAG, String.format("android get courntry code = %s", code));
		return code;
	}

	public static boolean createWebview(final String html, final int x, final int y, final int w, final int h)
	{
		// Same handshake as showAlertView: the caller blocks until WebViewUtils has created the
		// view on the UI thread, then always returns true.
		isMainThreadFinished = false;
		GameActivity.gameActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				synchronized (GLThreadLock)
				{
					WebViewUtils.createWebView(html, x, y, w, h);
					isMainThreadFinished = true;
					GLThreadLock.notify();
				}
			}
		});
		synchronized (GLThreadLock)
		{
			while (!isMainThreadFinished)
			{
				try
				{
					GLThreadLock.wait();
				}
				catch (InterruptedException e)
				{
					DebugUtil.LogException(TAG, e);
				}
			}
		}
		return true;
	}

	public static void hideWebview(final boolean hide)
	{
		isMainThreadFinished = false;
		GameActivity.gameActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (GLThreadLock)
				{
					WebViewUtils.hideWebView(hide);
					isMainThreadFinished = true;
					GLThreadLock.notify();
				}

			}
		});
		// Same handshake as createWebview: the caller blocks until the web view has been hidden.
		synchronized (GLThreadLock)
		{
			while (!isMainThreadFinished)
			{
				try
				{
					GLThreadLock.wait();
				}
				catch (InterruptedException e)
				{
					DebugUtil.LogException(TAG, e);
				}
			}
		}
	}

	public static void destroyWebview()
	{
		isMainThreadFinished = false;
		GameActivity.gameActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (GLThreadLock)
				{
					WebViewUtils.destroyWebView();
					isMainThreadFinished = true;
					GLThreadLock.notify();
				}
			}
		});
		// Same handshake as createWebview: the caller blocks until the web view has been destroyed.
		synchronized (GLThreadLock)
		{
			while (!isMainThreadFinished)
			{
				try
				{
					GLThreadLock.wait();
				}
				catch (InterruptedException e)
				{
					DebugUtil.LogException(TAG, e);
				}
			}
		}
	}

	public static void moveWebview(final int x, final int y)
	{
		isMainThreadFinished = false;
		GameActivity.gameActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (GLThreadLock)
				{
					WebViewUtils.moveWebView(x, y);
					isMainThreadFinished = true;
					GLThreadLock.notify();
				}

			}
		});
		// Same handshake as createWebview: the caller blocks until the web view has been moved.
		synchronized (GLThreadLock)
		{
			while (!isMainThreadFinished)
			{
				try
				{
					GLThreadLock.wait();
				}
				catch (InterruptedException e)
				{
					DebugUtil.LogException(TAG, e);
				}
			}
		}
	}

	public static void addFlurryError(String errorId, String message, String errorStr)
	{
		GameActivity.gameActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
			}
		});
	}

	public static String getDeviceFullName()
	{
		return DeviceInfo.getDeviceFullName();
	}

	public static void trackLogin(String userName, String serverType)
	{
		GameActivity.gameActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
			}
		});
	}

	public static void trackUserLevel(int level)
	{
		GameActivity.gameActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
			}
		});
	}

	public static void trackGetCredit(int credit)
	{
		GameActivity.gameActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
			}
		});
	}

	public static void trackConsumeCredit(String item, int number, int credit)
	{
		GameActivity.gameActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
			}
		});
	}

	public static void trackBeginMission(String mission)
	{
		GameActivity.gameActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
			}
		});
	}

	public static void trackEndMission(String mission)
	{
		GameActivity.gameActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
			}
		});
	}

	public static void trackTalkingDataEvent(String event, HashMap<String, String> params)
	{
		GameActivity.gameActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
			}
		});
	}

	public static void runOnUiThread(Runnable runnable)
	{
		GameActivity.gameActivity.runOnUiThread(runnable);
	}

	/**
	 * Runs the Runnable on the GLSurfaceView's render thread, the thread used for every native
	 * callback in this class.
	 */
	public static void runOnGLThread(Runnable runnable)
	{
		GameActivity.gameActivity.mGLView.queueEvent(runnable);
	}

	public static void onLuaResume()
	{
		// The native resume hook is queued so it runs on the GL thread.
		GameActivity.gameActivity.mGLView.queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				callLuaOnResume();
			}
		});
	}

	public static void onLuaPause()
	{
		GameActivity.gameActivity.mGLView.queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				// The native pause hook runs before the local push service is started, both on the
				// GL thread.
				callLuaOnPause();
				NotificationUtils.startLocalPushService();
			}
		});
	}

	public static void purge()
	{
		// Releases the two bridges set up by init, in the same order.
		GameActivity.gameActivity.mGLView.queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				releaseJNI();
				releaseSysmailJNI();
			}
		});
	}

	public static void onBackKeyPressed()
	{
		try
		{
			runOnGLThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The boolean returned by the native handler is not used.
					backKeyPressed();
				}
			});
		}
		catch (Exception e1)
		{
		}
	}

	private static native boolean backKeyPressed();

	private static native void initJNI();

	private static native void releaseJNI();

	private static native void initSysmailJNI();

	private static native void releaseSysmailJNI();

	public static native void callLuaHandleWebViewURL(String url);

	public static native void setGCMToken(String token);
}
