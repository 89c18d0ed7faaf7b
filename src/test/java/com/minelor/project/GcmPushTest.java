/*
 * Runs the game's GCM handling against a local push server. It covers registration and the token
 * reaching the engine, incoming messages becoming notifications only while the game is paused, a
 * registration error shown as a dialog, and unregistration on both sides. The gcm helper feeds a
 * broadcast through the app's receiver and then drives the GCMIntentService it starts by hand,
 * since Robolectric records started services rather than running them. Waits go through until,
 * which keeps pumping the host with Game.runFor.
 */
package com.minelor.project;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;
import com.minelor.engine.GCMIntentService;
import com.minelor.engine.R;
import com.minelor.engine.google.gcm.GCMUtils;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class GcmPushTest {
	/**
	 * Static so the class-level tearDown can stop it; gcmUnregisterRules stops the server itself
	 * and clears the field so it is not stopped twice.
	 */
	private static PushServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = PushServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@AfterClass
	public static void tearDown() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Registration with GCM and the push server, messages in the background only, dialog 8, unregistration. */
	@Test
	public void gcmPush() throws Exception {
		ActivityController<CustomGameActivity> game = Game.start();
		String id = registered();
		assertTrue(server.registeredIds().contains(id));
		// The registration id also reaches the engine as its push token.
		Game.awaitEngine("CommonUtils.setGCMToken(" + id + ")");

		gcm("RECEIVE", "message", "Zm9yZWdyb3VuZA%3D%3D");
		// While the game is in the foreground, a message posts no notification.
		assertTrue(notes().isEmpty());
		gcm("REGISTRATION", "error", "ACCOUNT_MISSING");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// A registration error of ACCOUNT_MISSING is shown to the player as a dialog with the
		// matching string resource.
		assertEquals(app.getString(R.string.gcm_account_missing), shadowOf(dialog).getMessage().toString());

		game.pause();
		gcm("RECEIVE", "message", "YmFja2dyb3VuZA%3D%3D");
		// Once the game is paused, the same kind of message becomes a notification whose text is
		// background.
		assertEquals("background", text(notes().get(0)));

		GCMRegistrar.unregister(app);
		until(() -> !GCMRegistrar.isRegisteredOnServer(app));
		assertFalse(server.registeredIds().contains(id));
	}

	/** Rule: GCMIntentService decodes URL-encoded Base64 (raw '+' kept, UTF-8) in message and url; an empty message posts nothing. */
	@Test
	public void gcmMessageDecoding() throws Exception {
		Game.start().pause();
		gcm("RECEIVE", "message", "");
		assertTrue(notes().isEmpty());
		// Both values are Base64 with URL escapes such as %2F and %3D. The message holds a raw +,
		// which must survive as + rather than become a space, and its bytes are read as UTF-8.
		gcm("RECEIVE", "message", "Wm9tYmllcyB+IMOcYmVy", "url", "aHR0cHM6Ly96cy5leGFtcGxlL25ld3M%2FaWQ9Nw%3D%3D");
		Notification n = notes().get(0);
		assertEquals("Zombies ~ Über", text(n));
		// The url extra becomes the data of the notification's tap intent.
		assertEquals("https://zs.example/news?id=7", shadowOf(n.contentIntent).getSavedIntent().getDataString());
	}

	/** Rules: onUnregistered skips the server while the flag is false; GCMUtils.unregister clears it on a non-200 reply, not on an I/O failure. */
	@Test
	public void gcmUnregisterRules() throws Exception {
		Game.start();
		String id = registered();
		GCMRegistrar.setRegisteredOnServer(app, false);
		GCMRegistrar.unregister(app);
		// The local id is cleared, but with the flag false no request goes out, so half a second
		// later the server still lists the id.
		until(() -> GCMRegistrar.getRegistrationId(app).isEmpty());
		Game.runFor(500);
		assertTrue(server.registeredIds().contains(id));

		server.stop();
		server = null;
		// Stands in for the push server on the default HTTPS port of the loopback address and
		// answers 500 to every path; this non-200 reply clears the flag.
		HttpsServer failing = answering(500);
		GCMRegistrar.setRegisteredOnServer(app, true);
		GCMUtils.unregister(app, id);
		failing.stop(0);
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
		GCMRegistrar.setRegisteredOnServer(app, true);
		GCMUtils.unregister(app, id);
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
	}

	private String registered() throws Exception {
		until(() -> GCMRegistrar.isRegisteredOnServer(app));
		return GCMRegistrar.getRegistrationId(app);
	}

	/** Sends a GCM broadcast, then runs the service it starts until that has handled it. */
	private void gcm(String action, String... extras) throws Exception {
		// A unique mark lets the loop below pick this broadcast's service start out of any others
		// queued earlier.
		String mark = "m" + System.nanoTime();
		Intent intent = new Intent("com.google.android.c2dm.intent." + action).setPackage(app.getPackageName());
		intent.putExtra("mark", mark);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		app.sendBroadcast(intent);
		// Idling the main looper delivers the broadcast, whose receiver then queues the service
		// start.
		shadowOf(Looper.getMainLooper()).idle();
		Intent start;
		do {
			start = shadowOf(app).getNextStartedService();
		} while (!mark.equals(start.getStringExtra("mark")));
		Service service = Robolectric.buildService(GCMIntentService.class, start).create().startCommand(0, 1).get();
		// The service stops itself once it is done with the intent; runFor then lets its
		// main-thread work finish.
		until(() -> shadowOf(service).isStoppedBySelf());
		Game.runFor(50);
	}

	private List<Notification> notes() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private static void until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Game.runFor(20);
		}
	}

	private static HttpsServer answering(final int status) throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(System.getProperty("pushserver.keystore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		s.setHttpsConfigurator(new HttpsConfigurator(ssl));
		s.createContext("/", x -> {
			// A length of -1 sends the status with no body.
			x.sendResponseHeaders(status, -1);
			x.close();
		});
		s.start();
		return s;
	}
}
