package com.minelor.project;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import pushserver.PushServer;

/**
 * The README's start command (left out of the test run): starts the game the way Android does,
 * doing the host's part only. With the push-server stand-in up, it launches CustomGameActivity
 * twice (a first install, then a second start), runs the main looper and the services the app
 * starts for a few seconds, then pauses, stops and destroys it. The app's log goes to stdout
 * beside the engine stand-in's lines.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		PushServer server = PushServer.start();
		for (int launch = 1; launch <= 2; launch++) {
			System.out.println("host: launch " + launch + ": create, start, resume");
			ActivityController<CustomGameActivity> game = Robolectric.buildActivity(CustomGameActivity.class).setup();
			runFor(4000);
			System.out.println("host: pause, stop");
			game.pause().stop();
			runFor(1000);
			System.out.println("host: destroy");
			game.destroy();
			runFor(500);
		}
		System.out.println("host: push server holds " + server.registeredIds());
		server.stop();
	}

	/** Runs the main looper and each service the app starts, for about the given time. */
	@SuppressWarnings("unchecked")
	private static void runFor(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent;
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				System.out.println("host: start service " + service.getName());
				Robolectric.buildService(service, intent).create().startCommand(0, 1);
			}
			Thread.sleep(50);
		}
	}
}
