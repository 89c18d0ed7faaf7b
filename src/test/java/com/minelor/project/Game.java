package com.minelor.project;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.minelor.engine.GameActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Test and launcher helpers: the game started as Android starts it, the main looper and the
 * services the app starts run as the host runs them, the engine stand-in's lines, the GL thread.
 */
public final class Game {

	private static final File ENGINE_LOG = new File(System.getenv("ENGINE_LOG"));
	private static long engineMark = 0;

	/** Creates, starts and resumes the game, and returns once the engine has been started. */
	public static ActivityController<CustomGameActivity> start() throws Exception {
		engineMark = ENGINE_LOG.length();
		ActivityController<CustomGameActivity> game = Robolectric.buildActivity(CustomGameActivity.class).setup();
		awaitEngine("GL2JNILib.init()");
		return game;
	}

	/** The engine stand-in's lines since the game was last started. */
	public static List<String> engine() throws Exception {
		if (!ENGINE_LOG.exists()) {
			return new ArrayList<String>();
		}
		byte[] all = Files.readAllBytes(ENGINE_LOG.toPath());
		int from = (int) Math.min(engineMark, all.length);
		String text = new String(all, from, all.length - from, StandardCharsets.UTF_8);
		List<String> lines = new ArrayList<String>();
		for (String line : text.split("\n")) {
			if (!line.isEmpty()) {
				lines.add(line);
			}
		}
		return lines;
	}

	/** Runs the host until the engine stand-in has printed the line; fails after 10 s. */
	public static void awaitEngine(String line) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!engine().contains(line)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("engine never got " + line + ", only " + engine());
			}
			runFor(20);
		}
	}

	/** Waits until everything queued on the GL thread so far has run. */
	public static void glSync() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				done.countDown();
			}
		});
		if (!done.await(10, TimeUnit.SECONDS)) {
			throw new AssertionError("GL thread stuck");
		}
	}

	/** Runs the main looper and each service the app starts, for about the given time. */
	@SuppressWarnings("unchecked")
	public static void runFor(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent;
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				System.out.println("host: start service " + service.getName());
				Robolectric.buildService(service, intent).create().startCommand(0, 1);
			}
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	/**
	 * Makes an engine call that waits for the main thread (as the engine's calls do) from another
	 * thread, running the host meanwhile; returns its result or throws its failure.
	 */
	public static <T> T fromEngine(final java.util.concurrent.Callable<T> call) throws Exception {
		final AtomicReference<Object> result = new AtomicReference<Object>();
		final CountDownLatch done = new CountDownLatch(1);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					result.set(call.call());
				} catch (Throwable t) {
					result.set(t);
				}
				done.countDown();
			}
		}).start();
		long end = System.currentTimeMillis() + 10000;
		while (done.getCount() > 0 && System.currentTimeMillis() < end) {
			runFor(10);
		}
		if (done.getCount() > 0) {
			throw new AssertionError("engine call never returned");
		}
		if (result.get() instanceof Exception) {
			throw (Exception) result.get();
		}
		if (result.get() instanceof Error) {
			throw (Error) result.get();
		}
		@SuppressWarnings("unchecked")
		T value = (T) result.get();
		return value;
	}
}
