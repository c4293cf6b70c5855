package co.kr.tortara.tapsonic;

/**
 * Properties of the game: MUTE silences the background music manager.
 */
public final class GameProperty {
	public static boolean MUTE = false;

	private GameProperty() {
	}
}
