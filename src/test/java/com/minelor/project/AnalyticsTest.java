/*
 * Checks that the analytics manager builds its plug-ins from the packaged keys.json and forwards
 * events, user data, purchases and FlurryEvent batches to each SDK. Delivery is judged by
 * substrings of the Robolectric log lines under each SDK's tag. The second test also builds a
 * standalone manager over a hand-made asset zip, to check which key file entries become plug-ins,
 * and turns one plug-in's custom events off.
 */
package com.minelor.project;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.res.AssetManager;

import com.minelor.engine.flurry.FlurryEvent;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.platformsdk.Analytics;
import com.minelor.platformsdk.AnalyticsManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	/**
	 * Log tags the SDKs write under; logged searches only the lines of the tag it is given.
	 */
	private static final String FLURRY = "FlurryAgent", GOOGLE = "GoogleAnalytics", TD = "TalkingData";

	/** keys.json loads three plug-ins; events, purchases, user data and FlurryEvent reach their SDKs. */
	@Test
	public void analytics() throws Exception {
		Game.start();
		AnalyticsManager manager = AnalyticsManager.sharedInstance();
		// Comparing the whole key set makes an extra plug-in fail just as a missing one does.
		assertEquals(new HashSet<String>(Arrays.asList("AnalyticsFlurry", "AnalyticsGoogle", "AnalyticsTalkingdata")),
				manager.getAllAnalytics().keySet());
		CommonUtils.trackEvent("level_up", "5");
		assertTrue(logged(FLURRY, "logEvent(level_up,{msg=5})"));
		assertTrue(logged(GOOGLE, "action=level_up, msg=5}"));
		assertTrue(logged(TD, "onEvent(level_up,{msg=5})"));

		manager.setUserID("u7");
		manager.setAge(30);
		manager.setGender("f");
		manager.trackPurchase("gem", "Gems", 0.99, 2, "t1");
		// Passing the fragment as the message makes a failure name the line that was not logged.
		for (String line : new String[] { "setUserId(u7)", "setAge(30)", "setGender(0)", "productID=gem" }) {
			assertTrue(line, logged(FLURRY, line));
		}
		for (String line : new String[] { "setAccount(u7)", "(u7).setAge(30)", "(u7).setGender(FEMALE)", "onChargeRequest(t1," }) {
			assertTrue(line, logged(TD, line));
		}
		assertTrue(logged(GOOGLE, "{id=gem, name=Gems, price=0.99, quantity=2"));

		FlurryEvent event = new FlurryEvent();
		event.addEvent("wave", "12");
		event.sendEvent("wave_done");
		assertTrue(logged(FLURRY, "logEvent(wave_done,{wave=12})"));
	}

	/** Rules: the key file's unknown SDK name is skipped; a plug-in with custom events off gets none, the others do. */
	@Test
	public void analyticsSkips() throws Exception {
		// A temporary zip laid out like an APK, holding only assets/keys.json, which addAssetPath
		// can mount.
		File apk = File.createTempFile("keys", ".zip");
		apk.deleteOnExit();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/keys.json"));
			zip.write("{\"_Debug\":true,\"SDKs\":{\"NOPE\":{},\"FLURRY\":{\"APIKey\":\"k\"}}}".getBytes(StandardCharsets.UTF_8));
		}
		final AssetManager assets = new AssetManager();
		assets.addAssetPath(apk.getPath());
		// A new manager rather than the shared one, so the shared instance keeps its three
		// plug-ins for the checks that follow.
		AnalyticsManager fresh = new AnalyticsManager();
		fresh.onCreate(new Activity() {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		});
		// NOPE is dropped without an error, which leaves FLURRY as the only plug-in.
		assertEquals(Collections.singleton("AnalyticsFlurry"), fresh.getAllAnalytics().keySet());

		Game.start();
		Analytics google = AnalyticsManager.sharedInstance().getAnalyticsByName("AnalyticsGoogle");
		JSONObject info = google.getInfo();
		// Only this plug-in's info changes, and the finally block puts the saved info back even if
		// trackEvent throws.
		google.setInfo(new JSONObject("{\"TrackCustomerEvent\":false}"));
		try {
			CommonUtils.trackEvent("quiet", "1");
		} finally {
			google.setInfo(info);
		}
		assertFalse(logged(GOOGLE, "quiet"));
		assertTrue(logged(FLURRY, "logEvent(quiet,{msg=1})"));
		assertTrue(logged(TD, "onEvent(quiet,{msg=1})"));
	}

	/**
	 * Substring match over every log line of the tag, so a fragment such as (u7).setAge(30) can
	 * pin one part of a longer line.
	 */
	private static boolean logged(String tag, String part) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(part)) {
				return true;
			}
		}
		return false;
	}
}
