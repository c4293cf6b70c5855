package co.kr.tortara.util;

import android.app.Application;

/**
 * Usage analytics of the game: it records that the app was started and by which device; nothing
 * is sent anywhere.
 */
public final class Tracker {

	private static Tracker instance;

	private String packageName;
	private int starts;

	public static Tracker getInstance() {
		if (instance == null) {
			instance = new Tracker();
		}
		return instance;
	}

	/** Starts a tracking session for the app; each call counts one start. */
	public static void init(Application app) {
		Tracker tracker = getInstance();
		tracker.packageName = app.getPackageName();
		tracker.starts++;
	}

	/** Ends the session: the next getInstance starts a new one. */
	public static void clearInstance() {
		instance = null;
	}
}
