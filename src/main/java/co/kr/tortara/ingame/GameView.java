package co.kr.tortara.ingame;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import co.kr.tortara.model.result.TrackItem;
import co.kr.tortara.tapsonic.GameConstants;
import co.kr.tortara.tapsonic.musiclist.GamePaths;

import java.io.File;

/**
 * The play screen: it owns the GameThread and passes the activity's resume, pause and release and
 * the surface's life on to it.
 */
public final class GameView extends SurfaceView implements SurfaceHolder.Callback {
    private GameThread gameThread = null;

    public GameView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    /**
     * Starts the game thread, which reports to view. The engine reaches the thread as its
     * listener, and loads the selected track's song file.
     */
    public final void setRenderer(Object view, GameRenderer2 renderer) {
        gameThread = new GameThread(view, renderer, getHolder());
        Natives.listener = gameThread;
        Natives.songFile = songFile();
        gameThread.start();
    }

    /**
     * The track's file as SingleMusicView looks for it: the preview or the full song, else its
     * encrypted twin.
     */
    private static String songFile() {
        TrackItem track = GameConstants.getSelectedTrack();
        String file = GameConstants.previewOnly ? GamePaths.prvFilePath(track) : GamePaths.trackFilePath(track);
        return new File(file).exists() ? file : file + GameConstants.TRACK_EXTRA_SUFFIX;
    }

    /**
     * The loop runs again; a menu the engine shows stays until it is answered.
     */
    public final void resume() {
        gameThread.onResume();
        gameThread.hideMenu();
    }

    public final void pause() {
        gameThread.showMenu();
        gameThread.pause();
    }

    public final void release() {
        gameThread.release();
        gameThread.shutdown();
        if (Natives.listener == gameThread) {
            Natives.listener = null;
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        gameThread.setVisible(true);
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        gameThread.setSurfaceSize(width, height);
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        gameThread.setVisible(false);
    }

    /**
     * Also taken from the layout, for where no surface callbacks come (a host without a
     * compositor); the EGL helper then draws off-screen.
     */
    @Override
    protected final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        gameThread.setSurfaceSize(width, height);
        gameThread.setVisible(true);
    }
}
