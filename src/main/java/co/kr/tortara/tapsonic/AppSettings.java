package co.kr.tortara.tapsonic;

/**
 * Settings of the app: the menu music can be switched off.
 */
public final class AppSettings {
	public static boolean bgmDisabled = false;

	private AppSettings() {
	}
}
