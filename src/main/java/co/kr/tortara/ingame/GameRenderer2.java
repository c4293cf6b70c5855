/*
 * Renderer contract: supplies EGL config attributes and handles surface creation, resizing and
 * drawing each frame.
 */
package co.kr.tortara.ingame;

import javax.microedition.khronos.opengles.GL10;

public interface GameRenderer2 {
    int[] getConfigAttributes();

    void onSurfaceCreated(GL10 gl);

    void onSurfaceChanged(GL10 gl, int width, int height);

    void onDrawFrame();
}
