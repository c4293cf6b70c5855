package co.kr.tortara.util;

/**
 * Notes that a screen of the game came up while the device was locked, so that the game waits for
 * the unlock before it resumes.
 */
public final class LockScreenMonitor {

	private static long lockedSince = 0;

	private LockScreenMonitor() {
	}

	public static void onLocked() {
		if (lockedSince == 0) {
			lockedSince = System.currentTimeMillis();
		}
	}
}
