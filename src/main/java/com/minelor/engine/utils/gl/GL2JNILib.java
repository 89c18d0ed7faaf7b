/*
 * Links the game's native library with the Android side. Its native methods carry lifecycle,
 * input, sensor and path calls into native code, while the static Java methods reach
 * GameActivity.gameActivity to create the GL view, switch contexts and toggle the accelerometer,
 * or load class-path resources. mPixelSize and the other static fields keep the values last passed
 * to setViewSettings.
 */
package com.minelor.engine.utils.gl;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GL2JNILib {
    private static final String TAG = "GL2JNILib";

    /**
     * These defaults hold until setViewSettings overwrites them.
     */
    public static int mPixelSize = 16;
    public static int mDepthSize = 16;
    public static int mStencilSize = 0;
    public static int mCSAA = 0;
    public static int mDepthNonLinear = 0;

    /**
     * @return the number of extra contexts
     */
    public static native int getNumExtraContext();

    /**
     * Passes the app, documents and cache directories from DeviceInfo to native code in that
     * order.
     */
    public static void setupPaths() {
        setPaths(DeviceInfo.getAppPath(), DeviceInfo.getDocPath(), DeviceInfo.getCachePath());
    }

    public static native void setNumExtraContext(int num);

    public static native void getViewSettings();

    /**
     * Needs GameActivity.gameActivity and its game layout; the new view replaces whatever mGLView
     * held.
     */
    public static void createView() {
        // Create the GL view and add it to the game layout
        GameActivity.gameActivity.mGLView = new GL2JNIView(GameActivity.gameActivity, false);
        GameActivity.gameActivity.getGameLayout().addView(GameActivity.gameActivity.mGLView);
    }

    public static void setViewSettings(int pixelSize, int depthSize, int stencilSize, int csaa,
            int depthNonLinear) {
        GL2JNILib.mPixelSize = pixelSize;
        GL2JNILib.mDepthSize = depthSize;
        GL2JNILib.mStencilSize = stencilSize;
        GL2JNILib.mCSAA = csaa;
        GL2JNILib.mDepthNonLinear = depthNonLinear;
    }

    public static byte[] getResource(String name) {
        try {
            // A leading dot is dropped: ".x" becomes "x", found relative to this class's package,
            // while "./x" becomes "/x", found from the classpath root.
            if (name.startsWith(".")) {
                name = name.substring(1);
            }

            InputStream in = GL2JNILib.class.getResourceAsStream(name);

            if (in != null) {
                DataInputStream dis = new DataInputStream(in);
                System.out.print("getResource " + name + ": " + dis.available() + " bytes");

                // The array is sized from available() and filled with readFully; null comes back
                // when the resource is missing or reading throws.
                byte[] array = new byte[dis.available()];

                dis.readFully(array);
                dis.close();

                return array;
            }
        } catch (IOException e) {
            DebugUtil.LogException(TAG, e);
        }

        return null;
    }

    public static boolean setCurrentContext(int index) {

        // Forwards to mGLView, so createView must have run first.
        return GameActivity.gameActivity.mGLView.setCurrentContext(index);

    }

    public static void enableAccelerometer(boolean enabled, int samplingPeriod, int maxReportLatency) {

        // Forwards the settings to the activity unchanged.
        GameActivity.gameActivity.enableAccelerometer(enabled, samplingPeriod, maxReportLatency);
    }

    public static native void init();

    public static native void destroy();

    public static native void initGL();

    public static native void step();

    public static native void touchEvent(int mode, int idx, int x, int y);

    public static native void resize(int width, int height);

    public static native void setPaths(String app, String docs, String cache);

    public static native void stateChanged(boolean resume);

    public static native void orientationChanged(int orientation);

    public static native void accelerometerEvent(float x, float y, float z);

}
