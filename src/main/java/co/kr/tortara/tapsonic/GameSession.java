package co.kr.tortara.tapsonic;

/**
 * The state of one session of play, dropped when the game restarts (offline mode switch): the
 * result of the last play and the nonstop run.
 */
public final class GameSession {

	private GameSession() {
	}

	public static void reset() {
		PlaySettings.reset();
		GameConstants.resetNonstop();
	}
}
