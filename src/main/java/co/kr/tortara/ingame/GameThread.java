/*
 * Runs a dedicated render loop that owns an EGL context through EglHelper, drives a GameRenderer2,
 * and serves the Natives.Listener sound and view callbacks through a SoundPlayer and the hosting
 * view. Other threads steer the loop only by setting flags under this thread's monitor (resumed,
 * visible, paused, exit and EGL-release requests, pending surface size) and calling notify. The
 * loop reads those flags in one synchronized block per pass, waits while shouldWait holds, then
 * rebuilds EGL, the surface and the game setup as flagged before drawing a frame. A static
 * one-permit semaphore lets only one GameThread run its loop at a time, and the loop's finally
 * block ends the game through Natives and tears EGL down.
 */
package co.kr.tortara.ingame;

import android.view.SurfaceHolder;

import co.kr.tortara.cache2.OfflineModeManager;
import co.kr.tortara.model.result.TrackManager;
import co.kr.tortara.tapsonic.GameConstants;
import co.kr.tortara.tapsonic.InGameView;
import co.kr.tortara.tapsonic.starchallenge.StarChallengeManager;
import co.kr.tortara.util.ProcessScanner;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.opengles.GL10;

public final class GameThread extends Thread implements Natives.Listener {
    /**
     * Shared by every GameThread: run holds the single permit for its whole life, so a newer
     * thread blocks until the previous one has finished its teardown in the finally block.
     */
    private static final Semaphore runPermit = new Semaphore(1);
    /**
     * Held as Object and cast to InGameView at each use; the callbacks skip all view work while it
     * is null.
     */
    Object view = null;
    private GameRenderer2 renderer;
    private SurfaceHolder surfaceHolder;
    /**
     * Starts true so the first pass creates a window surface; setSurfaceSize sets it again, and
     * the loop clears it after copying the size.
     */
    private boolean needsSurface = true;
    /**
     * visible and resumed start false, so after EGL starts the loop waits until both
     * setVisible(true) and onResume have been called.
     */
    private boolean paused;
    private boolean visible;
    private boolean resumed;
    private boolean ready;
    private EglHelper eglHelper;
    private SoundPlayer soundPlayer;
    private ArrayList<Runnable> pendingTasks = new ArrayList<Runnable>();
    /**
     * Set once a callback has shown a main or result view; from then on a pause tears EGL down,
     * and showMenu no longer calls into Natives.
     */
    private boolean viewReady = false;
    private boolean eglReleaseRequested = false;
    /**
     * Set only by shutdown; it overrides every other wait condition in shouldWait and ends the
     * loop on its next check.
     */
    private boolean exitRequested = false;
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;

    public GameThread(Object view, GameRenderer2 renderer,
                      SurfaceHolder surfaceHolder) {
        this.view = view;
        this.renderer = renderer;
        this.surfaceHolder = surfaceHolder;
        setName("GameThread");
    }

    /**
     * The loop waits while paused by the menu, hidden, not resumed or ready, unless exit was
     * requested. Example: visible true, resumed true, paused false and ready false give false, so
     * a frame is drawn.
     */
    private boolean shouldWait() {
        return ((paused || !visible || !resumed || ready) && !exitRequested);
    }

    /**
     * Takes tasks in FIFO order and returns null once the queue is empty, which ends the drain
     * loop in run.
     */
    private Runnable pollTask() {
        Runnable task = null;
        synchronized (this) {
            if (pendingTasks.size() > 0) {
                task = pendingTasks.remove(0);
            }
        }
        return task;
    }

    /**
     * Clears ready as well as setting resumed, then wakes a waiting loop.
     */
    public final void onResume() {
        synchronized (this) {
            resumed = true;
            ready = false;
            notify();
        }
    }

    @Override
    public final void removeSound(int soundId) {
        synchronized (this) {
            if (soundPlayer != null) {
                soundPlayer.removeSound(soundId);
            }
        }
    }

    /**
     * Only records the size; the loop picks it up on its next pass, makes a new window surface and
     * calls onSurfaceChanged with these values. There is no notify here, so a waiting loop sees
     * the change only after something else wakes it.
     */
    public final void setSurfaceSize(int width, int height) {
        synchronized (this) {
            surfaceWidth = width;
            surfaceHeight = height;
            needsSurface = true;
        }
    }

    /**
     * Each view callback first releases every loaded sound, then hands control to the view and
     * sets viewReady, which makes later pauses release EGL.
     */
    @Override
    public final void sendTouch(int action, int x, int y) {
        synchronized (this) {
            if (soundPlayer != null) {
                soundPlayer.releaseAll();
            }

            if (view != null) {
                ((InGameView) view).goToMainView(action, x, y);
                viewReady = true;
            }
        }
    }

    @Override
    public final void sendSettings(int tC, int tID, int l, int pa, int pl,
                                   int c, int a, int s, int m, int j, int h, float af, int am,
                                   int lv, int mc) {
        synchronized (this) {
            if (soundPlayer != null) {
                soundPlayer.releaseAll();
            }

            if (view != null) {
                ((InGameView) view).showResultView(tC, tID, l, pa, pl, c, a, s, m,
                        j, h, af, am, lv, mc);
                viewReady = true;
            }
        }
    }

    @Override
    public final void sendFlag(int t, int c, int l, boolean bc) {
        synchronized (this) {
            if (soundPlayer != null) {
                soundPlayer.releaseAll();
            }
            if (view != null) {
                ((InGameView) view).showMusicResult(t, c, l, bc);
                viewReady = true;
            }
        }
    }

    @Override
    public final void loadSound(String soundName, int soundId) {
        synchronized (this) {
            if (soundPlayer != null) {
                soundPlayer.addSound(((InGameView) view).getApplication(),
                        soundName, soundId);
            }
        }
    }

    /**
     * Becoming visible also clears the menu pause and wakes the loop; becoming hidden only clears
     * the flag, and the loop blocks at its next shouldWait check.
     */
    public final void setVisible(boolean visible) {
        synchronized (this) {
            this.visible = visible;
            if (this.visible) {
                paused = false;
                notify();
            }
        }
    }

    /**
     * Once a view has taken over, the loop is asked to tear EGL down on its next pass. Otherwise
     * only the loop reacts to resumed becoming false.
     */
    public final void pause() {
        synchronized (this) {
            resumed = false;
            notify();
            // eglHelper stays null until run has created it, so before that a pause only clears
            // resumed.
            if (viewReady && eglHelper != null) {
                eglReleaseRequested = true;
            }
        }
    }

    @Override
    public final void playSound(int soundId) {
        synchronized (this) {
            if (soundPlayer != null) {
                soundPlayer.play(soundId);
            }
        }
    }

    /**
     * After this every sound callback does nothing, getSoundState returns -1 and getSoundPosition
     * returns 0.
     */
    public final void release() {
        synchronized (this) {
            if (soundPlayer != null) {
                soundPlayer.releaseAll();
                soundPlayer = null;
            }
        }
    }

    @Override
    public final void pauseSound(int soundId) {
        synchronized (this) {
            if (soundPlayer != null) {
                soundPlayer.pause(soundId);
            }
        }
    }

    @Override
    public final int getSoundState(int soundId) {
        synchronized (this) {
            if (soundPlayer != null) {
                return soundPlayer.getState(soundId);
            }
            // -1 means no player exists, the same value SoundPlayer.getState gives for an unknown
            // id.
            return -1;
        }
    }

    /**
     * Sets paused without notify: the loop notices on its next pass and then waits.
     * NativesShowMenu is only called while no view has taken over.
     */
    public final void showMenu() {
        synchronized (this) {
            paused = true;
            if (!viewReady) {
                Natives.NativesShowMenu();
            }
        }
    }

    public final void hideMenu() {
        synchronized (this) {
            paused = false;
            notify();
        }
    }

    /**
     * Asks the loop to exit and waits up to two seconds for run to finish its teardown; if
     * interrupted, the interrupt flag is restored and the method returns without waiting further.
     */
    public final void shutdown() {
        synchronized (this) {
            exitRequested = true;
            notify();
        }
        try {
            join(2000); // ms
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Presents the frame on the calling thread while holding the monitor; eglGetError is called so
     * the EGL error state is reset, and its result is dropped.
     */
    @Override
    public final void swapBuffers() {
        synchronized (this) {
            if (eglHelper != null) {
                eglHelper.egl.eglSwapBuffers(eglHelper.eglDisplay, eglHelper.eglSurface);
                eglHelper.egl.eglGetError();
            }
        }
    }

    @Override
    public final int getSoundPosition() {
        synchronized (this) {
            if (soundPlayer != null) {
                return soundPlayer.getCurrentPosition();
            }

            return 0;
        }
    }

    @Override
    public final void updateView() {
        synchronized (this) {
            if (view != null) {
                ((InGameView) view).vibrate();
            }
        }
    }

    @Override
    public final void run() {
        try {
            // Blocks until any earlier GameThread has released the permit; an interrupt here ends
            // the thread before any state is touched.
            runPermit.acquire();
        } catch (InterruptedException e) {
            return;
        }
        try {
            GL10 gl = null;
            boolean needsEglInitialization = false;
            int[] configAttributes = null;

            try {

                GameConstants.gameRunning = true;

                eglHelper = new EglHelper();

                // Created here on the game thread, so release and the sound callbacks see null
                // until the loop starts.
                soundPlayer = new SoundPlayer();

                boolean needsGlInitialization = true;
                boolean needsSurfaceChange = true;

                // Read once and reused for every EGL restart, including the one in the finally
                // block.
                configAttributes = renderer.getConfigAttributes();
                eglHelper.start(configAttributes);

                for (; ; ) {
                    if (exitRequested) {
                        break;
                    }

                    boolean sizeChanged;
                    int w;
                    int h;
                    // Every flag other threads write is read inside this one block, so each pass
                    // acts on a consistent snapshot.
                    synchronized (this) {
                        // Queued tasks run on the game thread while the monitor is held.
                        for (; ; ) {
                            Runnable task = pollTask();
                            if (task == null) {
                                break;
                            }
                            task.run();
                        }

                        // When paused after a view has taken over, or when pause() asked for it,
                        // EGL is dropped and marked for a restart once the loop wakes.
                        if ((paused || eglReleaseRequested) && viewReady) {
                            eglHelper.finish();
                            needsEglInitialization = true;
                            eglReleaseRequested = false;
                        }

                        if (shouldWait()) {
                            // wait releases the monitor so the setters can run; each wake
                            // re-checks shouldWait, which also covers spurious wakeups.
                            while (shouldWait()) {
                                wait();
                                // A pause that arrives while waiting tears EGL down at once;
                                // needsEglInitialization keeps finish from running twice for one
                                // teardown.
                                if (eglReleaseRequested) {
                                    if (!needsEglInitialization) {
                                        eglHelper.finish();
                                        needsEglInitialization = true;
                                    }
                                    eglReleaseRequested = false;
                                }
                            }
                        }
                        if (exitRequested) {
                            break;
                        }

                        // The size is copied out so the surface work below runs without the
                        // monitor; clearing needsSurface means one rebuild per request.
                        sizeChanged = needsSurface;
                        w = surfaceWidth;
                        h = surfaceHeight;
                        needsSurface = false;
                    }

                    // After a teardown, EGL is restarted and everything built on it is redone: a
                    // new surface at the current size and the full GL and game setup.
                    if (needsEglInitialization) {
                        eglHelper.start(configAttributes);
                        needsEglInitialization = false;
                        needsGlInitialization = true;
                        sizeChanged = true;
                    }

                    // The new window surface supplies the GL10 passed to the renderer; an
                    // interrupt during this sleep or during a wait leaves the loop through the
                    // catch below.
                    if (sizeChanged) {
                        gl = (GL10) eglHelper.createSurface(surfaceHolder);
                        needsSurfaceChange = true;
                        sleep(100);
                    }

                    // Runs on the first pass and again after each EGL restart.
                    if (needsGlInitialization) {
                        renderer.onSurfaceCreated(gl);
                        synchronized (this) {
                            // The track's usesAlternateResource picks the skin path given to
                            // NativeInitialize: ccSkinPath when true, defaultSkinPath otherwise.
                            if (TrackManager.getInstance().getItem(
                                    GameConstants.trackId).usesAlternateResource()) {
                                Natives.NativeInitialize(GameConstants.ingameDataPath,
                                        GameConstants.outgameDataPath,
                                        GameConstants.ccSkinPath);
                            } else {
                                Natives.NativeInitialize(GameConstants.ingameDataPath,
                                        GameConstants.outgameDataPath,
                                        GameConstants.defaultSkinPath);
                            }

                            // Mode 0 forces holdOption to 0 before it is passed on; other modes
                            // keep the stored value.
                            switch (GameConstants.gameMode) {
                                case 0:
                                    GameConstants.holdOption = 0;
                                    break;
                                default:
                                    break;
                            }

                            // lineCount and difficulty are passed with offsets, so lineCount 6
                            // goes out as 2 and difficulty 1 as 0; noteText gets a trailing
                            // newline.
                            Natives.NativeSetGameInfo(GameConstants.trackId,
                                    GameConstants.trackVersion,
                                    GameConstants.titleText,
                                    GameConstants.artistText,
                                    GameConstants.infoText,
                                    GameConstants.noteText + "\n",
                                    GameConstants.trackBpm,
                                    GameConstants.gameMode,
                                    GameConstants.lineCount - 4,
                                    GameConstants.difficulty - 1,
                                    GameConstants.speedOption,
                                    GameConstants.soundOption,
                                    GameConstants.skinIndex,
                                    GameConstants.userLevel,
                                    GameConstants.itemMask,
                                    GameConstants.boostValue,
                                    GameConstants.scoreBonusEnabled,
                                    GameConstants.firstItem,
                                    GameConstants.secondItem,
                                    GameConstants.thirdItem,
                                    GameConstants.holdOption,
                                    GameConstants.feverLevel,
                                    GameConstants.missionId,
                                    StarChallengeManager.getInstance().isCleared(),
                                    GameConstants.challengeGoal, GameConstants.challengeCount, GameConstants.eventId, GameConstants.gaugeType, OfflineModeManager
                                    .getInstance()
                                    .isOfflineMode(),
                                    GameConstants.playerName
                            );
                            
                            Natives.NativeStart(0);
                            Natives.NativeRun();

                            // The texts are cleared after being handed over, so a reinitialization
                            // later in this run passes them empty, with noteText reduced to a
                            // single newline.
                            GameConstants.noteText = "";
                            GameConstants.infoText = "";
                            GameConstants.artistText = "";
                            GameConstants.titleText = "";
                            needsGlInitialization = false;
                        }
                    }

                    // Called after each new surface with the size copied in the synchronized
                    // block.
                    if (needsSurfaceChange) {
                        renderer.onSurfaceChanged(gl, w, h);
                        needsSurfaceChange = false;
                    }

                    // Frames are drawn only for a positive size; with the initial 0 by 0 the loop
                    // keeps passing without drawing until setSurfaceSize supplies one.
                    if (w > 0 && h > 0) {
                        renderer.onDrawFrame();
                    }
                }

            } catch (InterruptedException e) {
                // fall thru and exit normally
            } finally {
                // If EGL was torn down it is started again, so the teardown below always begins
                // from a live context and ends with finish.
                if (needsEglInitialization) {
                    eglHelper.start(configAttributes);
                }

                ProcessScanner.scan();
                synchronized (this) {
                    Natives.NativeEnd();
                    Natives.NativeDeinitialize();
                }
                ProcessScanner.scan();

                eglHelper.finish();
            }
        } catch (Exception e) {
            // the thread ends quietly on any error
        } finally {
            // Released on every exit path, so the next GameThread can start even after an error.
            runPermit.release();
        }
    }
}
