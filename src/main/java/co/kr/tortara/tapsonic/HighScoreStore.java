/*
 * Keeps text values in one private preferences file that every method reaches through prefs.
 * getValue and loadScore both call the one-argument getString, and putValue and save both call
 * putString, so a value written under one of these names reads back under any other.
 */
package co.kr.tortara.tapsonic;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's stored values: text under a key in the "TapSonic" preferences. A key never stored
 * reads as "0".
 */
public final class HighScoreStore {

	private static final String PREFS = "TapSonic";
	private static HighScoreStore instance;

	public static HighScoreStore getInstance() {
		if (instance == null) {
			instance = new HighScoreStore();
		}
		return instance;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key) {
		return getString(context, key, "0");
	}

	public static String getString(Context context, String key, String defaultValue) {
		return prefs(context).getString(key, defaultValue);
	}

	public static void putString(Context context, String key, String value) {
		// commit writes the file before returning, so a read right after sees the new value; its
		// boolean result is ignored.
		prefs(context).edit().putString(key, value).commit();
	}

	public static String getValue(Context context, String key) {
		return getString(context, key);
	}

	public static void putValue(Context context, String key, String value) {
		putString(context, key, value);
	}

	public static void save(Context context, String key, String value) {
		putString(context, key, value);
	}

	public static String loadScore(Context context, String key) {
		return getString(context, key);
	}
}
