package co.kr.tortara.util;

/**
 * Whether the game writes its debug output (timings, process lists). It is off.
 */
public final class TapSonicLog {

	private TapSonicLog() {
	}

	public static boolean isDebugenabled() {
		return false;
	}
}
