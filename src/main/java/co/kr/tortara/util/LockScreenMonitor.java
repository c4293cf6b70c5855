package co.kr.tortara.util;

/**
 * Told that a screen of the game came up while the device was locked; nothing is kept of it.
 */
public final class LockScreenMonitor {

	private LockScreenMonitor() {
	}

	public static void onLocked() {
	}
}
