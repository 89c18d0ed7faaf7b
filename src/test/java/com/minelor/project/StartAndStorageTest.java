/*
 * Starts CustomGameActivity under Robolectric and checks the order of engine calls at start-up. It
 * covers the one-time unpack of game data and its failure dialog, preferences that persist across
 * restarts, and lifecycle calls reaching the engine, Facebook and analytics. It also tests the
 * helpers formatSize, isStorageSpaceEnough, PaymentChannel.valueOf and the stage scaling in
 * DeviceInfo. The engine is observed through the ordered list of lines that Game.engine() returns,
 * so tests compare indexes in that list.
 */
package com.minelor.project;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.ViewGroup;

import com.minelor.engine.GameActivity;
import com.minelor.engine.consts.PaymentChannel;
import com.minelor.engine.utils.data.DataUtils;
import com.minelor.engine.utils.system.DeviceInfo;
import com.ralmevia.zombiestate_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StartAndStorageTest {

	/**
	 * Opens the game's own preferences file by the name the activity reports, so it works only
	 * after a game has started and set GameActivity.gameActivity.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(
				GameActivity.gameActivity.getSharedPreferenceName(), 0);
	}

	/**
	 * Polls the engine lines after mark until line appears, failing after 10 s of wall time, and
	 * returns that tail so callers can check what else came with it.
	 */
	private static List<String> after(int mark, String line) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		List<String> e;
		while (!(e = Game.engine()).subList(mark, e.size()).contains(line)) {
			assertTrue(line, System.currentTimeMillis() < end);
			Game.runFor(20);
		}
		return e.subList(mark, e.size());
	}

	/** Start reaches the engine and shows the game layout holding the GL view. */
	@Test
	public void startSetsUpEngineAndLayout() throws Exception {
		CustomGameActivity a = Game.start().get();
		List<String> e = Game.engine();
		// Engine lines record each call with its arguments, so the expected setPaths line is
		// rebuilt from DeviceInfo.
		String paths = "GL2JNILib.setPaths(" + DeviceInfo.getAppPath() + ", " + DeviceInfo.getDocPath() + ", "
				+ DeviceInfo.getCachePath() + ")";
		assertTrue(DeviceInfo.getAppPath().endsWith("/zombiestate/app"));
		assertTrue(e.indexOf(paths) >= 0);
		// indexOf gives -1 for a missing line, so a missing later call fails these checks;
		// together they require setPaths, getViewSettings, initJNI and init in that order.
		assertTrue(e.indexOf(paths) < e.indexOf("GL2JNILib.getViewSettings()"));
		assertTrue(e.indexOf("GL2JNILib.getViewSettings()") < e.indexOf("CommonUtils.initJNI()"));
		assertTrue(e.indexOf("CommonUtils.initJNI()") < e.indexOf("GL2JNILib.init()"));
		ViewGroup content = a.findViewById(android.R.id.content);
		assertSame(a.getGameLayout(), content.getChildAt(0));
		assertSame(a.getGameLayout(), a.mGLView.getParent());
	}

	/** First install unpacks the data and saves the version; a second start does not unpack. */
	@Test
	public void firstInstallUnpacksOnce() throws Exception {
		ActivityController<CustomGameActivity> game = Game.start();
		assertTrue(GameActivity.FIRST_LAUNCH);
		File version = new File(DeviceInfo.getAppPath(), "data/version.txt");
		assertTrue(version.isFile());
		assertEquals(1, prefs().getInt(DataUtils.KEY_CURRENT_VERSION, -1));
		assertTrue(prefs().getBoolean(DataUtils.KEY_HAS_UNZIP_DATA, false));
		game.pause().stop().destroy();
		// The unpacked file is deleted and is still absent after the second start, proving that
		// start did not unpack again.
		assertTrue(version.delete());
		Game.start();
		assertFalse(GameActivity.FIRST_LAUNCH);
		assertFalse(version.exists());
	}

	/** Values saved in the game's preferences; defaults only until the data is unpacked. */
	@Test
	public void settingsSavedAndDefaultsKept() throws Exception {
		ActivityController<CustomGameActivity> game = Game.start();
		assertEquals("zombiestate_prefs", GameActivity.gameActivity.getSharedPreferenceName());
		// Both push switches are on by default once the data is unpacked.
		assertTrue(prefs().getBoolean("BUILD", false));
		assertTrue(prefs().getBoolean("COMBAT", false));
		// Without a saved choice, the language is the device locale's.
		assertEquals(Locale.getDefault().getLanguage(), DataUtils.getGameSetLanguageCode());
		DataUtils.saveBooleanValue("BUILD", false);
		DataUtils.saveIntValue("level", 7);
		DataUtils.saveStringValue(DataUtils.KEY_GAME_SET_LANGUAGE, "fr");
		assertFalse(DataUtils.getBooleanValue("BUILD"));
		assertEquals(7, prefs().getInt("level", 0));
		game.pause().stop().destroy();
		Game.start();
		assertFalse(prefs().getBoolean("BUILD", true));
		assertEquals("fr", DataUtils.getGameSetLanguageCode());
	}

	/** Pause, resume, results and destroy reach the engine, Facebook and analytics. */
	@Test
	public void lifecycleReachesEngine() throws Exception {
		ActivityController<CustomGameActivity> game = Game.start();
		// Records the engine list's current length so after() searches only lines from this pause
		// on.
		int mark = Game.engine().size();
		game.pause();
		assertTrue(after(mark, "CommonUtils.callLuaOnPause()").contains("GL2JNILib.stateChanged(false)"));
		mark = Game.engine().size();
		game.resume();
		assertTrue(after(mark, "CommonUtils.callLuaOnResume()").contains("GL2JNILib.stateChanged(true)"));
		ShadowLog.clear();
		// The result reaches both the Facebook callback manager and the log under tag TGTS; -1 is
		// Activity.RESULT_OK.
		shadowOf(game.get()).callOnActivityResult(64206, Activity.RESULT_OK, new Intent());
		assertTrue(ShadowLog.getLogsForTag("FacebookSdk").get(0).msg.startsWith(
				"CallbackManager.onActivityResult requestCode=64206 resultCode=-1"));
		assertTrue(ShadowLog.getLogsForTag("TGTS").get(0).msg.startsWith("onActivityResult(64206,-1,"));
		mark = Game.engine().size();
		game.pause().stop().destroy();
		List<String> e = after(mark, "GL2JNILib.destroy()");
		for (String s : new String[] { "CommonUtils.releaseJNI()", "CommonUtils.releaseSysmailJNI()",
				"TextInput.releaseJNI()", "NotificationUtils.releaseJNI()" }) {
			assertTrue(s, e.indexOf(s) >= 0 && e.indexOf(s) < e.indexOf("GL2JNILib.destroy()"));
		}
	}

	/** Rule: a failed unpack shows the unzip_failed dialog and saves no version. */
	@Test
	public void unpackFailureShowsDialog() throws Exception {
		// Creating a plain file named zombiestate at the external storage root makes the unpack
		// fail here.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "zombiestate").createNewFile());
		Activity a = Robolectric.buildActivity(CustomGameActivity.class).setup().get();
		long end = System.currentTimeMillis() + 10000;
		Dialog d;
		// ProgressDialog extends AlertDialog, so progress dialogs are skipped until a plain alert
		// appears, within a 10 s limit.
		while (!((d = ShadowDialog.getLatestDialog()) instanceof AlertDialog) || d instanceof ProgressDialog) {
			assertTrue(System.currentTimeMillis() < end);
			Game.runFor(20);
		}
		assertEquals(a.getString(R.string.unzip_failed), shadowOf((AlertDialog) d).getMessage().toString());
		// A default of true means the flag was stored as false, and the -1 default means no other
		// version was stored.
		assertFalse(prefs().getBoolean(DataUtils.KEY_HAS_UNZIP_DATA, true));
		assertEquals(-1, prefs().getInt(DataUtils.KEY_CURRENT_VERSION, -1));
	}

	/** Rule: formatSize unit steps above 900 and its rounding, full and shortened. */
	@Test
	public void formatSizeStepsAndRounds() {
		Locale old = Locale.getDefault();
		// The US locale fixes the decimal point for the expected strings; the old locale is
		// restored in finally.
		Locale.setDefault(Locale.US);
		try {
			assertEquals("0.00B", DataUtils.formatSize(0));
			assertEquals("5.00B", DataUtils.formatSize(5));
			assertEquals("5.0B", DataUtils.formatSize(5, true));
			assertEquals("50.00B", DataUtils.formatSize(50));
			assertEquals("50B", DataUtils.formatSize(50, true));
			assertEquals("900B", DataUtils.formatSize(900));
			// Above 900 the unit steps up by 1024: 901 / 1024 = 0.8799 gives 0.88KB, 1000000 /
			// 1048576 = 0.954 gives 0.95MB, and 5000000 / 1048576 = 4.768 gives 4.77MB, or 4.8
			// shortened.
			assertEquals("0.88KB", DataUtils.formatSize(901));
			assertEquals("0.95MB", DataUtils.formatSize(1000000));
			assertEquals("4.77MB", DataUtils.formatSize(5000000));
			assertEquals("4.8MB", DataUtils.formatSize(5000000, true));
			// 2^40 is exactly 1.00TB, while 1000 × 2^50 stays at 1000PB, so PB is the last unit.
			assertEquals("1.00TB", DataUtils.formatSize(1L << 40));
			assertEquals("1000PB", DataUtils.formatSize((1L << 50) * 1000));
		} finally {
			Locale.setDefault(old);
		}
	}

	/** Rule: isStorageSpaceEnough needs 100 MiB free less the spared size. */
	@Test
	public void storageSpaceLessSpared() {
		long mib = 1024 * 1024;
		// Robolectric's StatFs uses 4096-byte blocks, so 7680 available blocks are 30 MiB. With
		// storage removed nothing counts as free, so the spared size alone must reach 100 MiB.
		// Once mounted, 30 MiB free plus a spared 70 MiB reaches it.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 7680, 7680);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(DataUtils.isStorageSpaceEnough(100 * mib - 1));
		assertTrue(DataUtils.isStorageSpaceEnough(100 * mib));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertFalse(DataUtils.isStorageSpaceEnough());
		assertFalse(DataUtils.isStorageSpaceEnough(70 * mib - 1));
		assertTrue(DataUtils.isStorageSpaceEnough(70 * mib));
	}

	/** Rule: PaymentChannel.valueOf maps 0-4 to their constants and anything else to null. */
	@Test
	public void paymentChannelCodes() {
		for (PaymentChannel c : PaymentChannel.values()) {
			assertSame(c, PaymentChannel.valueOf(c.value()));
		}
		assertEquals(5, PaymentChannel.values().length);
		// Codes just outside 0 to 4 on both sides give null.
		assertNull(PaymentChannel.valueOf(-1));
		assertNull(PaymentChannel.valueOf(5));
	}

	/** Rule: DeviceInfo picks the stage from the screen ratio and scales screen to stage. */
	@Test
	public void stageFromScreenRatio() throws Exception {
		String[] screens = { "w1920dp-h1080dp-land", "w1600dp-h1200dp-land", "w1200dp-h800dp-land",
				"w1080dp-h1920dp-port" };
		// Expected stage per screen: 16:9 gives 1136x640, 4:3 gives 1024x768, 3:2 gives 960x640,
		// and portrait swaps to 640x1136.
		float[][] stages = { { 1136, 640 }, { 1024, 768 }, { 960, 640 }, { 640, 1136 } };
		for (int i = 0; i < screens.length; i++) {
			RuntimeEnvironment.setQualifiers(screens[i] + "-mdpi");
			ActivityController<CustomGameActivity> game = Game.start();
			float w = DeviceInfo.getScreenWidth(), h = DeviceInfo.getScreenHeight();
			// At mdpi a dp is a pixel, so the screen width is the four digits after 'w'; every
			// qualifier here has a four-digit width.
			assertEquals(screens[i], Float.parseFloat(screens[i].substring(1, 5)), w, 0);
			// The scale is screen over stage on each axis, for example 1920 / 1136 ≈ 1.690 across.
			assertEquals(w / stages[i][0], DeviceInfo.getWidthScale(), 1e-6);
			assertEquals(h / stages[i][1], DeviceInfo.getHeightScale(), 1e-6);
			game.pause().stop().destroy();
		}
	}
}
