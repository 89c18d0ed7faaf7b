package com.minelor.project;

import com.minelor.engine.utils.system.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import pushserver.PushServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command (left out of the test run): starts the game the way Android does,
 * doing the host's part only. With the push-server stand-in up, it launches CustomGameActivity
 * twice (a first install, then a second start), runs the main looper and the services the app
 * starts for a few seconds, then pauses, stops and destroys it. The app's log goes to stdout
 * beside the engine stand-in's lines, with what was unpacked into the app path.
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
			Game.runFor(4000);
			System.out.println("host: app path holds " + files(new File(DeviceInfo.getAppPath())));
			System.out.println("host: pause, stop");
			game.pause().stop();
			Game.runFor(1000);
			System.out.println("host: destroy");
			game.destroy();
			Game.runFor(500);
		}
		System.out.println("host: push server holds " + server.registeredIds());
		server.stop();
	}

	private static List<String> files(File dir) {
		List<String> names = new ArrayList<String>();
		File[] children = dir.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			names.add(children[i].getName() + (children[i].isDirectory() ? files(children[i]) : ""));
		}
		return names;
	}
}
