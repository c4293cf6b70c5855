/*
 * Exposes the native MP3 decoder as static methods, each forwarding to one native function. No
 * handle is passed, so callers share whatever decoder the native side holds, in the order init,
 * then decode and seekToStart, then cleanup.
 */
package co.kr.tortara.audioplayer;

public class MPG123Wrapper {
    private static native int ndecodeMP3(int nshorts, short[] data);

    private static native int ninitMemoryMP3(byte[] data, long dataSize);

    private static native int ninitEncryptedMP3(String file);

    private static native void ncleanupMP3();

    private static native int ninitMP3(String file);

    private static native boolean ninitLib();

    private static native void nseekTo(int begin);

    /**
     * Fills data and returns the native status code unchanged.
     */
    public static int decode(final int nshorts, short[] data) {
        return ndecodeMP3(nshorts, data);
    }

    public static int initMemory(final long dataSize) {
        return ninitMemoryMP3(null, dataSize);
    }

    public static int initEncrypted(final String file) {
        return ninitEncryptedMP3(file);
    }

    public static void cleanup() {
        ncleanupMP3();
    }

    public static int initFile(final String file) {
        return ninitMP3(file);
    }

    public static boolean initLib() {
        return ninitLib();
    }

    public static void seekToStart() {
        nseekTo(0);
    }
}
