/*
 * Supplies the EGL config GameThread asks for and sets the viewport on each size change; the
 * native engine draws every frame through NativeRender.
 */
package co.kr.tortara.ingame;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;

/**
 * The renderer GameThread drives: the engine draws each frame itself.
 */
public final class GameRenderer implements GameRenderer2 {

    @Override
    public final int[] getConfigAttributes() {
        // Asks for a 16-bit RGB565 colour buffer with a 16-bit depth buffer; EGL_NONE ends the
        // attribute list.
        return new int[]{
                EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
                EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE};
    }

    @Override
    public final void onSurfaceCreated(GL10 gl) {
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        // gl may be null, and then there is no viewport to set.
        if (gl != null) {
            gl.glViewport(0, 0, width, height);
        }
    }

    @Override
    public final void onDrawFrame() {
        Natives.NativeRender();
    }
}
