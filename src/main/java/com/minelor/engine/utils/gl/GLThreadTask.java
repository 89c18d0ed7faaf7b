/*
 * Calls public methods by name through reflection on another thread: on the GL thread via
 * mGLView.queueEvent, there after a delay via a Handler, or on the UI thread via runOnUiThread.
 * The public overloads look the method up, and the private ones wrap its invoke in a Runnable.
 * Lookup and invocation errors are logged and never reach the caller.
 */
package com.minelor.engine.utils.gl;

import android.os.Handler;
import android.os.Message;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.system.DebugUtil;

import java.lang.reflect.Method;

public class GLThreadTask {

    private static final String TAG = "GLThreadTask";

    /**
     * Parameter types are the arguments' runtime classes, so a method declared with int will not
     * match an Integer argument, and a null argument throws before lookup. Only public methods,
     * inherited ones included, are found.
     */
    private static Method getMethod(Object obj, String functionName, Object... args)
            throws SecurityException, NoSuchMethodException {

        Method method = null;
        if (args.length == 0) {
            method = obj.getClass().getMethod(functionName);
        } else {
            Class<?>[] params = new Class[args.length];
            for (int i = 0; i < args.length; i++) {
                params[i] = args[i].getClass();
            }
            method = obj.getClass().getMethod(functionName, params);
        }
        return method;
    }

    public static void performSelectorOnGLThread(Object obj, String functionName, Object... args) {
        try {
            Method method = getMethod(obj, functionName, args);
            performSelectorOnGLThread(obj, method, args);

        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
        }
    }

    /**
     * The Runnable runs later on the GL thread, so the caller cannot tell whether the call
     * succeeded.
     */
    private static void performSelectorOnGLThread(final Object obj, final Method method,
            final Object... args) {
        GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
            public void run() {
                try {
                    method.invoke(obj, args);
                } catch (Exception e) {
                    DebugUtil.LogException(TAG, e);
                }
            }
        });
    }

    public static void performSelectorOnGLThreadAfterDelay(Object obj, String functionName,
            long delayMillis, Object... args) {

        try {
            Method method = getMethod(obj, functionName, args);
            performSelectorOnGLThreadAfterDelay(obj, method, delayMillis, args);
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
        }

    }

    private static void performSelectorOnGLThreadAfterDelay(final Object obj,
            final Method method, long delayMillis, final Object... args) {

        // Built with no Looper argument, this Handler binds to the calling thread's Looper, so the
        // caller must be on a thread that has one; when the message arrives it queues the call on
        // the GL thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
                    public void run() {
                        try {
                            method.invoke(obj, args);
                        } catch (Exception e) {
                            DebugUtil.LogException(TAG, e);
                        }
                    }
                });
            }
        };
        handler.sendEmptyMessageDelayed(0, delayMillis);
    }

    /**
     * Explicit params let callers name primitive or supertype parameters that runtime-class lookup
     * would miss; with no args the params array is ignored.
     */
    public static void performSelectorOnGLThread(Object obj, String functionName,
            Class<?>[] params, Object[] args) {
        try {
            Method method = null;
            if (args.length == 0) {
                method = obj.getClass().getMethod(functionName);
            } else {
                method = obj.getClass().getMethod(functionName, params);
            }
            if (method != null) {
                performSelectorOnGLThread(obj, method, args);
            }
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
        }
    }

    /**
     * Same lookup as the GL overload above, but the call runs on the UI thread.
     */
    public static void performSelectorOnMainThread(Object obj, String functionName,
            Class<?>[] params, Object[] args) {

        try {
            Method method = null;
            if (args.length == 0) {
                method = obj.getClass().getMethod(functionName);
            } else {
                method = obj.getClass().getMethod(functionName, params);
            }
            if (method != null) {
                performSelectorOnMainThread(obj, method, args);
            }
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
        }
    }

    private static void performSelectorOnMainThread(final Object obj, final Method method,
            final Object... args) {

        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    method.invoke(obj, args);
                } catch (Exception e) {
                    DebugUtil.LogException(TAG, e);
                }
            }
        };
        // runOnUiThread runs the call at once when already on the UI thread, and otherwise posts
        // it.
        GameActivity.gameActivity.runOnUiThread(runnable);
    }
}
