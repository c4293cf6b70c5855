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
 * window surface can be made (the holder has no Surface yet, or there is no display, as on a
 * host), it draws to an off-screen surface of the frame's size, so the play still runs. Failed EGL
 * calls leave the no-display/no-surface handles in place rather than throwing.
 */
final class EglHelper {
    EGL10 egl;
    EGLDisplay eglDisplay = EGL10.EGL_NO_DISPLAY;
    EGLSurface eglSurface = EGL10.EGL_NO_SURFACE;
    private EGLConfig eglConfig;
    private EGLContext eglContext = EGL10.EGL_NO_CONTEXT;

    public final void start(int[] configSpec) {
        egl = (EGL10) EGLContext.getEGL();
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(eglDisplay, new int[2]);

        EGLConfig[] configs = new EGLConfig[1];
        egl.eglChooseConfig(eglDisplay, configSpec, configs, 1, new int[1]);
        eglConfig = configs[0];
        eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, null);
        eglSurface = EGL10.EGL_NO_SURFACE;
    }

    /**
     * Replaces the current surface with one for the holder and makes the context current on it.
     */
    public final GL createSurface(SurfaceHolder holder) {
        destroySurface();
        try {
            eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, holder, null);
        } catch (RuntimeException noSurface) {
            eglSurface = EGL10.EGL_NO_SURFACE;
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
        if (eglSurface != EGL10.EGL_NO_SURFACE) {
            egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(eglDisplay, eglSurface);
            eglSurface = EGL10.EGL_NO_SURFACE;
        }
    }

    public final void finish() {
        destroySurface();
        if (eglContext != EGL10.EGL_NO_CONTEXT) {
            egl.eglDestroyContext(eglDisplay, eglContext);
            eglContext = EGL10.EGL_NO_CONTEXT;
        }
        if (eglDisplay != EGL10.EGL_NO_DISPLAY) {
            egl.eglTerminate(eglDisplay);
            eglDisplay = EGL10.EGL_NO_DISPLAY;
        }
    }
}
