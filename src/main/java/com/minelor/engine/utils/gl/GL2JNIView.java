/*
 * Renders the native engine in a GLES 2 surface and keeps a pool of extra EGL contexts for other
 * threads. The constructor chooses the pixel format from GL2JNILib's sizes and installs the
 * context factory and renderer. On the GL thread, the factory creates one main context plus the
 * extra contexts, each extra context sharing objects with the main one and paired with a 1x1
 * pbuffer. setCurrentContext lets another thread take up an extra context by index. Touches are
 * copied out of each MotionEvent and queued to the engine.
 */
package com.minelor.engine.utils.gl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's GLES 2 view. Its renderer drives the native engine; touches go to the engine on the
 * GL thread. The context factory also makes GL2JNILib.getNumExtraContext() contexts shared with
 * the main one, which other threads take up through setCurrentContext.
 */
public class GL2JNIView extends GLSurfaceView {

    /**
     * EGL10 has no constant for this attribute, so it is defined here. A custom context factory
     * creates its contexts itself, so these attributes are what make the main and extra contexts
     * GLES 2.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int[] CONTEXT_ATTRIBS = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };

    /**
     * Written by createContext on the GL thread and read by other threads, always under this
     * view's lock.
     */
    private EGL10 mEgl;
    private EGLDisplay mDisplay;
    /**
     * The arrays start empty, so any index passed to setCurrentContext returns false until the
     * first context has been created.
     */
    private EGLContext[] mExtraContexts = new EGLContext[0];
    private EGLSurface[] mExtraSurfaces = new EGLSurface[0];

    public GL2JNIView(Context context, boolean translucent) {
        super(context);
        // The client version must be set before the config chooser, which reads it.
        setEGLContextClientVersion(2);
        if (translucent) {
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        // Alpha is 8 bits unless the surface is opaque and 16-bit. For example, mPixelSize 16 and
        // opaque gives 5,6,5,0, while translucent gives 5,6,5,8.
        int alpha = (translucent || GL2JNILib.mPixelSize != 16) ? 8 : 0;
        if (GL2JNILib.mPixelSize == 16) {
            setEGLConfigChooser(5, 6, 5, alpha, GL2JNILib.mDepthSize, GL2JNILib.mStencilSize);
        } else {
            setEGLConfigChooser(8, 8, 8, alpha, GL2JNILib.mDepthSize, GL2JNILib.mStencilSize);
        }
        // The factory must be installed before setRenderer, because GLSurfaceView rejects this
        // setter once the render thread has started.
        setEGLContextFactory(new ContextFactory());
        setRenderer(new EngineRenderer());
    }

    /**
     * Makes extra context index current on the calling thread.
     *
     * @return false when there is no such context or EGL refuses
     */
    public synchronized boolean setCurrentContext(int index) {
        if (index < 0 || index >= mExtraContexts.length) {
            return false;
        }
        // The pbuffer serves as both draw and read surface. The lock keeps destroyContext from
        // replacing the arrays between the bounds check and this call.
        return mEgl.eglMakeCurrent(mDisplay, mExtraSurfaces[index], mExtraSurfaces[index],
                mExtraContexts[index]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The masked action has the pointer-index bits removed, so a pointer-down for any finger
        // compares equal to ACTION_POINTER_DOWN.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN
                || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
            // Only the pointer that went down or up is reported.
            int mode = (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)
                    ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
            queueTouch(mode, event, event.getActionIndex());
        } else {
            // Move and cancel report every pointer.
            for (int i = 0; i < event.getPointerCount(); i++) {
                queueTouch(action, event, i);
            }
        }
        // Always returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * The values are read now: the event is recycled before the GL thread runs.
     */
    private void queueTouch(final int mode, MotionEvent event, int pointerIndex) {
        final int id = event.getPointerId(pointerIndex);
        // Coordinates are truncated to whole pixels.
        final int x = (int) event.getX(pointerIndex);
        final int y = (int) event.getY(pointerIndex);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                GL2JNILib.touchEvent(mode, id, x, y);
            }
        });
    }

    private class ContextFactory implements GLSurfaceView.EGLContextFactory {

        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
            // The main context shares with nothing. Each extra context shares with it, so objects
            // created on an extra context's thread are visible to the renderer.
            EGLContext main = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
                    CONTEXT_ATTRIBS);
            // The count comes from the engine; zero leaves both arrays empty.
            int num = GL2JNILib.getNumExtraContext();
            EGLContext[] contexts = new EGLContext[num];
            EGLSurface[] surfaces = new EGLSurface[num];
            // A context needs a surface to be made current, so each extra context gets a 1x1
            // pbuffer whose pixels are not used.
            int[] pbufferAttribs = { EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE };
            for (int i = 0; i < num; i++) {
                contexts[i] = egl.eglCreateContext(display, config, main, CONTEXT_ATTRIBS);
                surfaces[i] = egl.eglCreatePbufferSurface(display, config, pbufferAttribs);
            }
            synchronized (GL2JNIView.this) {
                mEgl = egl;
                mDisplay = display;
                mExtraContexts = contexts;
                mExtraSurfaces = surfaces;
            }
            return main;
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            synchronized (GL2JNIView.this) {
                // Extra surfaces and contexts are destroyed before the main context. The arrays
                // are then reset to empty so that later setCurrentContext calls return false.
                for (int i = 0; i < mExtraContexts.length; i++) {
                    egl.eglDestroySurface(display, mExtraSurfaces[i]);
                    egl.eglDestroyContext(display, mExtraContexts[i]);
                }
                mExtraContexts = new EGLContext[0];
                mExtraSurfaces = new EGLSurface[0];
            }
            egl.eglDestroyContext(display, context);
        }
    }

    /**
     * All three callbacks run on the GL thread, where the engine's init and queued events also
     * run.
     */
    private static class EngineRenderer implements GLSurfaceView.Renderer {

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // GLSurfaceView calls this again whenever the context is recreated, so initGL may run
            // more than once.
            GL2JNILib.initGL();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GL2JNILib.resize(width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Called once per frame; each call advances the engine by one step.
            GL2JNILib.step();
        }
    }
}
