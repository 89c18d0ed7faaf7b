/*
 * Tests the local push path. With a BUILD or COMBAT switch on, pausing the game starts
 * LocalNotificationService with the queued texts and times as array extras. The service posts each
 * one at its time, with a content intent back to GameActivity, and resuming clears what was posted
 * and stops the service.
 */
package com.minelor.project;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.notification.LocalNotificationService;
import com.minelor.engine.utils.notification.NotificationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {

	/**
	 * Robolectric's shadow of the app's NotificationManager, fetched fresh at each call to count
	 * and inspect posted notifications.
	 */
	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Queued push starts the service on pause, is posted at its time, stopped on resume. */
	@Test
	public void localPush() throws Exception {
		ActivityController<CustomGameActivity> game = Game.start();
		Application app = RuntimeEnvironment.getApplication();
		// Drains services already stopped during start, so the stop read after resume can only
		// come from that resume.
		while (shadowOf(app).getNextStoppedService() != null) {
		}
		// Set 300 ms ahead so the notification cannot be posted before pause hands the queue to
		// the service.
		long at = System.currentTimeMillis() + 300;
		NotificationUtils.addLocalPush("Build done", at);
		NotificationUtils.setLocalPushSwitch("BUILD", true);
		game.pause();
		Game.glSync();
		Intent started = null;
		// If several intents for the service were started, the last one wins.
		for (Intent i : shadowOf(app).getAllStartedServices()) {
			if (i.getComponent().getClassName().equals(LocalNotificationService.class.getName())) {
				started = i;
			}
		}
		assertNotNull(started);
		assertArrayEquals(new String[] { "Build done" },
				started.getStringArrayExtra(LocalNotificationService.KEY_NOTIFICATION_CONTENTS));
		assertArrayEquals(new long[] { at }, started.getLongArrayExtra(LocalNotificationService.KEY_NOTIFICATION_TIMES));

		// Polls up to 500 rounds of Game.runFor(20) and stops early once anything is posted.
		for (int i = 0; i < 500 && notifications().size() == 0; i++) {
			Game.runFor(20);
		}
		// Proves the post waited for its scheduled time rather than firing at once.
		assertTrue(System.currentTimeMillis() >= at);
		assertEquals(1, notifications().size());
		Notification n = notifications().getAllNotifications().get(0);
		assertEquals("Build done", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(GameActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		game.resume();
		assertEquals(0, notifications().size());
		assertEquals(LocalNotificationService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	/** Rules: no service intent unless BUILD or COMBAT is on; the service stops itself on lost data. */
	@Test
	public void pushSwitchesAndLostData() throws Exception {
		Game.start();
		NotificationUtils.addLocalPush("x", System.currentTimeMillis() + 100);
		NotificationUtils.setLocalPushSwitch("BUILD", false);
		NotificationUtils.setLocalPushSwitch("COMBAT", true);
		Intent full = NotificationUtils.getStartLocalPushIntent();
		assertNotNull(full);
		NotificationUtils.setLocalPushSwitch("COMBAT", false);
		NotificationUtils.setLocalPushSwitch("OTHER", true);
		// OTHER is not one of the two switches that count, so with BUILD and COMBAT both off no
		// intent is built.
		assertNull(NotificationUtils.getStartLocalPushIntent());

		// A bare intent lacks the content and time extras, as after lost data, so the service must
		// stop itself.
		Service lost = Robolectric.buildService(LocalNotificationService.class,
				new Intent(RuntimeEnvironment.getApplication(), LocalNotificationService.class)).create().startCommand(0, 1).get();
		assertTrue(shadowOf(lost).isStoppedBySelf());
		// The full intent, redelivered after the switches went off, also ends in stopSelf, and
		// nothing is posted in the following 300 ms.
		Service off = Robolectric.buildService(LocalNotificationService.class, full).create()
				.startCommand(Service.START_FLAG_REDELIVERY, 1).get();
		assertTrue(shadowOf(off).isStoppedBySelf());
		Game.runFor(300);
		assertEquals(0, notifications().size());
	}
}
