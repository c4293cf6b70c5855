package co.kr.tortara.ingame;

import android.app.Application;

import java.security.MessageDigest;

/**
 * The entry points of the native engine library (libwrapper), which MainApplication loads. The
 * engine runs a play on the game thread and reports back through the Listener that GameView hands
 * on; it also holds the settings the server calls need.
 */
public final class Natives {

    /**
     * Callbacks from the engine, made on the game thread while it plays.
     */
    public interface Listener {
        void removeSound(int soundId);

        void sendTouch(int action, int x, int y);

        void sendSettings(int tC, int tID, int l, int pa, int pl, int c, int a, int s, int m,
                          int j, int h, float af, int am, int lv, int mc);

        void sendFlag(int t, int c, int l, boolean bc);

        void loadSound(String soundName, int soundId);

        void playSound(int soundId);

        void pauseSound(int soundId);

        int getSoundState(int soundId);

        void swapBuffers();

        int getSoundPosition();

        void updateView();
    }

    /**
     * Read by the engine: the listener of the running play and the song file it loads.
     */
    static Listener listener = null;
    static String songFile = null;

    public static native void NativeInitialize(String ingameData, String outgameData,
                                               String skin);

    public static native void NativeSetGameInfo(int trackId, int trackVersion, String title,
                                                String artist, String info, String note,
                                                int bpm, int playMode, int line,
                                                int difficulty, int noteSpeed,
                                                int effectVolume, int skinIndex,
                                                int userLevel, int itemMask, int boostValue,
                                                boolean scoreBonus, int firstItem,
                                                int secondItem, int thirdItem,
                                                int holdOption, int feverLevel, int missionId,
                                                boolean challengeCleared, int challengeGoal,
                                                int challengeCount, int eventId,
                                                int gaugeType, boolean offline,
                                                String playerName);

    public static native void NativeStart(int stage);

    public static native void NativeRun();

    /**
     * One frame of the play: called by GameRenderer.onDrawFrame.
     */
    public static native void NativeRender();

    public static native void NativesShowMenu();

    public static native void NativeEnd();

    public static native void NativeDeinitialize();

    public static native boolean NativeTouchEvent(int[] ids, float[] x, float[] y);

    public static native String NativeGetHostAdderss();

    public static native String NativeGetSID();

    public static native String NativeGetPPID();

    public static native String NativeGetPPKey();

    public static native String NativeGetPPSecret();

    public static native String GetUserAgent();

    public static native String NativeGetBugsLastResultMemo();

    public static native boolean NativeDownloadCheck(String sessionInfo, int tiid, int slid,
                                                     boolean flag);

    public static native boolean NativeBuyPattern(String sessionInfo, int patternId,
                                                  int pointIncrement);

    public static native boolean NativeInitPattern(Application application, String sessionInfo);

    public static native void NativeInitializePatternStorage(String indexFile,
                                                             String contentFile);

    public static native boolean NativeIsCachedPattern(int tiid);

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of text.
     */
    public static String getMd5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
