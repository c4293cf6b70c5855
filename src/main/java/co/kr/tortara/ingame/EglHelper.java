package co.kr.tortara.ingame;

import android.graphics.Rect;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * EGL for the game thread: display, config, context and the surface the engine draws on. Where no
 * window surface can be made (the holder has no Surface yet) it draws to an off-screen surface of
 * the frame's size; where the platform has no EGL at all (a host without graphics) every call is
 * answered as failed and nothing is drawn, so the play still runs. A surface or display that is
 * finished keeps its handle, which EGL then refuses.
 */
final class EglHelper {
    EGL10 egl;
    EGLDisplay eglDisplay;
    EGLSurface eglSurface;
    private EGLConfig eglConfig;
    private EGLContext eglContext;

    public final void start(int[] configSpec) {
        eglSurface = null;
        try {
            egl = (EGL10) EGLContext.getEGL();
        } catch (LinkageError noEgl) {
            egl = new NoEgl();
            return;
        }
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(eglDisplay, new int[2]);

        EGLConfig[] configs = new EGLConfig[1];
        egl.eglChooseConfig(eglDisplay, configSpec, configs, 1, new int[1]);
        eglConfig = configs[0];
        eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, null);
    }

    /**
     * Replaces the current surface with one for the holder and makes the context current on it.
     * Without EGL there is nothing to draw on: no GL.
     */
    public final GL createSurface(SurfaceHolder holder) {
        destroySurface();
        if (eglContext == null) {
            return null;
        }
        try {
            eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, holder, null);
        } catch (RuntimeException noSurface) {
            eglSurface = null;
        }
        if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
            Rect frame = holder.getSurfaceFrame();
            eglSurface = egl.eglCreatePbufferSurface(eglDisplay, eglConfig, new int[]{
                    EGL10.EGL_WIDTH, Math.max(1, frame.width()),
                    EGL10.EGL_HEIGHT, Math.max(1, frame.height()), EGL10.EGL_NONE});
        }
        egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
        return eglContext.getGL();
    }

    private void destroySurface() {
        if (eglSurface != null) {
            egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(eglDisplay, eglSurface);
        }
    }

    public final void finish() {
        destroySurface();
        if (eglContext != null) {
            egl.eglDestroyContext(eglDisplay, eglContext);
            eglContext = null;
        }
        egl.eglTerminate(eglDisplay);
    }

    /**
     * The EGL of a platform that has none: every call fails and nothing is made.
     */
    private static final class NoEgl implements EGL10 {
        public boolean eglChooseConfig(EGLDisplay d, int[] spec, EGLConfig[] c, int n, int[] count) { return false; }
        public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object target) { return false; }
        public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext share, int[] a) { return null; }
        public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
        public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
        public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
        public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
        public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attribute, int[] value) { return false; }
        public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int n, int[] count) { return false; }
        public EGLContext eglGetCurrentContext() { return null; }
        public EGLDisplay eglGetCurrentDisplay() { return null; }
        public EGLSurface eglGetCurrentSurface(int readDraw) { return null; }
        public EGLDisplay eglGetDisplay(Object nativeDisplay) { return null; }
        public int eglGetError() { return EGL_NOT_INITIALIZED; }
        public boolean eglInitialize(EGLDisplay d, int[] version) { return false; }
        public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c) { return false; }
        public boolean eglQueryContext(EGLDisplay d, EGLContext c, int attribute, int[] value) { return false; }
        public String eglQueryString(EGLDisplay d, int name) { return null; }
        public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int attribute, int[] value) { return false; }
        public boolean eglReleaseThread() { return false; }
        public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglTerminate(EGLDisplay d) { return false; }
        public boolean eglWaitGL() { return false; }
        public boolean eglWaitNative(int engine, Object bindTarget) { return false; }
    }
}
