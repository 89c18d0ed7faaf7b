package com.minelor.project;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.common.LocaleUitls;
import com.minelor.engine.utils.system.DeviceInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Device and app info getters; memory figures beyond the int range give Integer.MAX_VALUE. */
	@Test
	public void deviceAndAppInfo() throws Exception {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:ff");
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 3L << 30 is 3221225472 bytes, which is above Integer.MAX_VALUE (2147483647), so the int
		// memory getters below must clamp to Integer.MAX_VALUE rather than wrap to a negative
		// number.
		memory.availMem = 3L << 30;
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		Game.start();
		assertTrue(DeviceInfo.getTotalMem() > Integer.MAX_VALUE);
		assertEquals(Integer.MAX_VALUE, CommonUtils.getAndroidDeviceMem());
		assertEquals(Integer.MAX_VALUE, CommonUtils.getAndroidDeviceAvailMem());
		assertEquals("1.0", CommonUtils.getAppVersion());
		assertEquals("com.ralmevia.zombiestate_android", CommonUtils.getBundleIdentifier());
		assertEquals("Zombie State", CommonUtils.getGameName());
		// The MAC address set above comes back with its colons replaced by dashes.
		assertEquals("aa-bb-cc-dd-ee-ff", CommonUtils.getMacAddress());
		// getDeviceInfo may not be ready at once, so the loop polls every 20 ms for up to 5 s
		// until the value starts with 3; the whole value must then be 3 followed by the
		// advertising id saved in preferences.
		long end = System.currentTimeMillis() + 5000;
		while (!CommonUtils.getDeviceInfo().startsWith("3") && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		String adid = app().getSharedPreferences("AdvertisingIdClient", 0).getString("id", null);
		assertEquals("3" + adid, CommonUtils.getDeviceInfo());
	}

	/** String lookup by name and the saved language choice. */
	@Test
	public void stringLookupAndLocale() throws Exception {
		Game.start();
		assertEquals("OK", CommonUtils.getXMLStringByName("ok"));
		// An unknown resource name gives an empty string rather than null or an exception.
		assertEquals("", CommonUtils.getXMLStringByName("no_such_string"));
		CommonUtils.setLocale("cn");
		// The game's code cn is stored in its iOS form, zh_Hans, which matches the LocaleUitls
		// table tested last.
		assertEquals("zh_Hans", app().getSharedPreferences("zombiestate_prefs", 0).getString("KEY_USER_SET_LANGUAGE", null));
	}

	/** Alert view tag back to the engine, back key to the engine, exit dialog finishes. */
	@Test
	public void alertBackKeyAndExitDialog() throws Exception {
		ActivityController<CustomGameActivity> game = Game.start();
		// Made through fromEngine because the call waits for the main thread, and that thread
		// could not run if the test thread itself were blocked.
		Game.fromEngine(() -> {
			CommonUtils.showAlertView("Hi", 7);
			return null;
		});
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Hi", shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Pressing the positive button hands the tag 7 back to the engine.
		Game.awaitEngine("CommonUtils.callLuaOnAlertViewCanceled(7)");

		game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Game.awaitEngine("CommonUtils.backKeyPressed()");
		// The back key only goes to the engine; finishing is left to the exit dialog below.
		assertFalse(game.get().isFinishing());

		Game.fromEngine(() -> {
			CommonUtils.showExitGameDialog();
			return null;
		});
		// The dialog is posted to the main thread, so the looper runs before the dialog is read.
		Game.runFor(50);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit the game?", shadowOf(exit).getMessage().toString());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Game.runFor(50);
		assertTrue(game.get().isFinishing());
	}

	/** URL through a chooser with http added, market link direct, mail through a chooser. */
	@Test
	public void openUrlAndSendMail() throws Exception {
		ActivityController<CustomGameActivity> game = Game.start();
		CommonUtils.openURL("example.org/a");
		Game.runFor(50);
		Intent view = chosen(shadowOf(game.get()).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.org/a", view.getDataString());

		CommonUtils.openURL("market://details?id=x");
		Game.runFor(50);
		Intent market = shadowOf(game.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=x", market.getDataString());

		// There is no runFor here: the mail chooser is expected to have started by the time
		// sendMail returns true.
		assertTrue(CommonUtils.sendMail("a@b.org", "S", "T"));
		Intent mail = chosen(shadowOf(game.get()).getNextStartedActivity());
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "a@b.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("S", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("T", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	private static Intent chosen(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** Network state from mobile or Wi-Fi; keep the screen awake and let it sleep. */
	@Test
	public void networkStateAndIdleTimer() throws Exception {
		ActivityController<CustomGameActivity> game = Game.start();
		ConnectivityManager cm = DeviceInfo.getConnectManager();
		net(cm, ConnectivityManager.TYPE_MOBILE, true);
		net(cm, ConnectivityManager.TYPE_WIFI, false);
		// Connected means either mobile or Wi-Fi is up, while reachable Wi-Fi looks at Wi-Fi only;
		// both checks return 1 or 0.
		assertEquals(1, CommonUtils.isNetConnected());
		assertEquals(0, CommonUtils.isReachableWifi());
		net(cm, ConnectivityManager.TYPE_MOBILE, false);
		net(cm, ConnectivityManager.TYPE_WIFI, true);
		assertEquals(1, CommonUtils.isNetConnected());
		assertEquals(1, CommonUtils.isReachableWifi());
		net(cm, ConnectivityManager.TYPE_WIFI, false);
		assertEquals(0, CommonUtils.isNetConnected());

		int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		CommonUtils.disableIdleTimer(true);
		// The flag change is posted to the main thread, so it is checked only after the looper has
		// run.
		Game.runFor(20);
		assertEquals(keepOn, game.get().getWindow().getAttributes().flags & keepOn);
		CommonUtils.disableIdleTimer(false);
		Game.runFor(20);
		assertEquals(0, game.get().getWindow().getAttributes().flags & keepOn);
	}

	/**
	 * Builds the network entry with subtype 0 and marked available, and connected only when on is
	 * true.
	 */
	private static void net(ConnectivityManager cm, int type, boolean on) {
		shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, on));
	}

	/** Picture downloaded into data2 with the engine callback (false for a missing one); only Facebook icons deleted. */
	@Test
	public void downBitMapAndDeleteFBIcon() throws Exception {
		Game.start();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] body = png.toByteArray();
		// Port 0 lets the system pick a free port; only /p.png has a handler, so /none.png gets a
		// 404 from the server.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/p.png", x -> {
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		File data2 = new File(Environment.getExternalStorageDirectory(), "zombiestate/cache/data2");
		try {
			// downBitMap returns true once the download is under way, even for a missing picture;
			// the outcome reaches the engine later through onDownBitMapEnd, with the name and a
			// success flag.
			assertTrue(CommonUtils.downBitMap("http://127.0.0.1:" + server.getAddress().getPort() + "/p.png", "pic"));
			Game.awaitEngine("CommonUtils.onDownBitMapEnd(pic, true)");
			assertTrue(CommonUtils.downBitMap("http://127.0.0.1:" + server.getAddress().getPort() + "/none.png", "none"));
			Game.awaitEngine("CommonUtils.onDownBitMapEnd(none, false)");
		} finally {
			// Stopped in finally so that a failed wait does not leave the port bound.
			server.stop(0);
		}
		// The saved file is the given name plus .png, inside data2.
		File pic = new File(data2, "pic.png");
		assertTrue(pic.length() > 0);

		File icon = new File(data2, "facebookUserIcon_1.png");
		File other = new File(data2, "facebookUserIcon_1.txt");
		assertTrue(icon.createNewFile() && other.createNewFile());
		CommonUtils.deleteFBIcon();
		assertFalse(icon.exists());
		// Only the .png file with the icon prefix is deleted; the .txt file with the same prefix
		// and the downloaded picture both stay.
		assertTrue(other.exists() && pic.exists());
	}

	/** Stage 640x960 on the 320x470 screen: web view created at the scaled place, URLs to the engine, moved, hidden, destroyed; none yet is no hang. */
	@Test
	public void webViewOverlay() throws Exception {
		Game.start();
		// As on a fresh start, before any alert or web view: hide, move and destroy return.
		Field finished = CommonUtils.class.getDeclaredField("isMainThreadFinished");
		finished.setAccessible(true);
		// Clears the private static flag through reflection; if any of the three calls below then
		// hung, fromEngine would fail after 10 s.
		finished.set(null, false);
		Game.fromEngine(() -> {
			CommonUtils.hideWebview(true);
			CommonUtils.moveWebview(20, 40);
			CommonUtils.destroyWebview();
			return null;
		});
		RelativeLayout layout = GameActivity.gameActivity.getGameLayout();
		// The stage-to-screen scale is 320/640 = 0.5 across and 470/960 ≈ 0.4896 down. So 100 and
		// 300 give 50 and 150, while 200 and 400 give 97.9 and 195.8, which are kept as 97 and
		// 195.
		assertTrue(Game.fromEngine(() -> CommonUtils.createWebview("<p>x</p>", 100, 200, 300, 400)));
		// The new web view is the last child added to the game layout.
		WebView web = (WebView) layout.getChildAt(layout.getChildCount() - 1);
		assertPlace(web, 50, 97, 150, 195);

		// Links are not loaded in the view: the client returns true and passes the URL to the
		// engine.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://x.org/p"));
		Game.awaitEngine("CommonUtils.callLuaHandleWebViewURL(http://x.org/p)");

		Game.fromEngine(() -> {
			CommonUtils.moveWebview(20, 40);
			CommonUtils.hideWebview(true);
			return null;
		});
		Game.runFor(50);
		// Moving to 20,40 gives 10 across and 40 × 0.4896 = 19.6 down, kept as 19; the size stays
		// 150 by 195.
		assertPlace(web, 10, 19, 150, 195);
		assertEquals(View.GONE, web.getVisibility());
		Game.fromEngine(() -> {
			CommonUtils.destroyWebview();
			return null;
		});
		Game.runFor(50);
		assertNull(web.getParent());
	}

	private static void assertPlace(View v, int x, int y, int w, int h) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
		assertArrayEquals(new int[] { x, y, w, h }, new int[] { lp.leftMargin, lp.topMargin, lp.width, lp.height });
	}

	/** Rule: LocaleUitls' code mappings between the game's, iOS and Java codes. */
	@Test
	public void localeCodeMappings() throws Exception {
		// The three tables line up by index; the unknown code xx falls back to en and Locale.US.
		String[] lua = { "cn", "zh", "jp", "ger", "fr", "kr", "it", "po", "sp", "ru", "xx" };
		String[] ios = { "zh_Hans", "zh_Hant", "ja", "de", "fr", "ko", "it", "pt", "es", "ru", "en" };
		Locale[] locales = { Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE, Locale.JAPAN, Locale.GERMANY,
				Locale.FRANCE, Locale.KOREA, Locale.ITALY, new Locale("pt"), new Locale("es"), new Locale("ru"), Locale.US };
		for (int i = 0; i < lua.length; i++) {
			assertEquals(ios[i], LocaleUitls.getIOSLanguageCodeFromLua(lua[i]));
			assertEquals(locales[i], LocaleUitls.getLocaleByIOSLanguageCode(ios[i]));
		}
		// Both Chinese scripts collapse to the one Java code zh.
		assertEquals("zh", LocaleUitls.getJavaLanguageCodeFromIOS("zh_Hans"));
		assertEquals("zh", LocaleUitls.getJavaLanguageCodeFromIOS("zh_Hant"));
		assertEquals("ja", LocaleUitls.getJavaLanguageCodeFromIOS("ja"));
		Game.start();
		// The bare code zh, in upper or lower case, maps to simplified Chinese, so zh_Hant is
		// never reached from a language code alone.
		assertEquals("zh_Hans", LocaleUitls.getIOSLanguageCodeFromJava("zh"));
		assertEquals("zh_Hans", LocaleUitls.getIOSLanguageCodeFromJava("ZH"));
		assertEquals("ko", LocaleUitls.getIOSLanguageCodeFromJava("ko"));
	}
}
