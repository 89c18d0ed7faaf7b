/*
 * Tests the bridge between the engine and the Java threads. GLThreadTask calls methods by name on
 * the GL thread or the main thread, and GL2JNILib reads classpath resources and relays
 * accelerometer readings, each after setUp has started the game. Game.glSync waits for the GL
 * queue to drain so that results can be checked from the test thread.
 */
package com.minelor.project;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.minelor.engine.utils.gl.GL2JNILib;
import com.minelor.engine.utils.gl.GLThreadTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class GlBridgeTest {

	/** Called by name from the GLThreadTask calls under test. */
	public static class Target {
		/**
		 * Volatile because the calls write these fields on the GL or main thread while the test
		 * thread reads them.
		 */
		public volatile String value;
		public volatile Thread thread;

		public void text(String s) {
			value = s;
			thread = Thread.currentThread();
		}

		public void number(int n) {
			text("n" + n);
		}
	}

	@Before
	public void setUp() throws Exception {
		Game.start();
	}

	/** Calls by name on the GL and main threads, classpath resources, extra contexts. */
	@Test
	public void glBridge() throws Exception {
		Target t = new Target();
		GLThreadTask.performSelectorOnGLThread(t, "text", "gl");
		Game.glSync();
		assertEquals("gl", t.value);
		// The thread name shows the call ran on the GL thread, not on the caller's thread.
		assertTrue(t.thread.getName(), t.thread.getName().startsWith("GLThread"));

		// Issued from a second thread through fromEngine, as an engine call would be; runFor then
		// lets the posted call run, and the recorded thread must be the main looper's.
		Game.fromEngine(() -> {
			GLThreadTask.performSelectorOnMainThread(t, "text", new Class<?>[] { String.class }, new Object[] { "main" });
			return null;
		});
		Game.runFor(20);
		assertEquals("main", t.value);
		assertSame(Looper.getMainLooper().getThread(), t.thread);

		byte[] want;
		try (InputStream in = getClass().getResourceAsStream("/robolectric.properties")) {
			want = in.readAllBytes();
		}
		assertArrayEquals(want, GL2JNILib.getResource("/robolectric.properties"));
		// A leading ./ resolves to the same resource as a leading /, and a missing resource gives
		// null.
		assertArrayEquals(want, GL2JNILib.getResource("./robolectric.properties"));
		assertNull(GL2JNILib.getResource("/missing.properties"));
		assertFalse(GL2JNILib.setCurrentContext(0));
	}

	/** Rule: lookup by runtime argument types drops boxed args for an int parameter; Class[] finds it. */
	@Test
	public void glThreadTaskLookupByArgumentTypes() throws Exception {
		Target t = new Target();
		GLThreadTask.performSelectorOnGLThread(t, "number", 5);
		Game.glSync();
		// With only the boxed Integer to go on, no number(Integer) method is found, so nothing
		// runs and GLThreadTask logs the NoSuchMethodException.
		assertNull(t.value);
		assertTrue(ShadowLog.getLogsForTag("GLThreadTask").get(0).msg.contains("NoSuchMethodException"));
		GLThreadTask.performSelectorOnGLThread(t, "number", new Class<?>[] { int.class }, new Object[] { 5 });
		Game.glSync();
		assertEquals("n5", t.value);
	}

	/** The accelerometer listener relays readings to the engine; disabling unregisters it. */
	@Test
	public void accelerometerToEngine() throws Exception {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = shadowOf(sm);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadow.addSensor(sensor);
		GL2JNILib.enableAccelerometer(true, SensorManager.SENSOR_DELAY_GAME, 0);
		// Enabling registers exactly one listener with the sensor manager.
		assertEquals(1, shadow.getListeners().size());
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] { 1.5f, -2f, 9.75f }).build());
		Game.glSync();
		Game.awaitEngine("GL2JNILib.accelerometerEvent(1.5, -2, 9.75)");
		GL2JNILib.enableAccelerometer(false, 0, 0);
		assertTrue(shadow.getListeners().isEmpty());
	}
}
