package co.kr.tortara.util;

import android.app.Application;

/**
 * Usage analytics of the game: nothing is recorded or sent anywhere.
 */
public final class Tracker {

	private static Tracker instance;

	public static Tracker getInstance() {
		if (instance == null) {
			instance = new Tracker();
		}
		return instance;
	}

	/** Starts a tracking session for the app. */
	public static void init(Application app) {
		getInstance();
	}

	/** Ends the session: the next getInstance starts a new one. */
	public static void clearInstance() {
		instance = null;
	}
}
