package co.kr.tortara.util;

/**
 * The game's log: lines go to android.util.Log under the "TapSonic" tag.
 */
public final class Log {

	private static final String TAG = "TapSonic";
	private static Log instance;

	public static Log getInstance() {
		if (instance == null) {
			instance = new Log();
		}
		return instance;
	}

	public void write(String message) {
		android.util.Log.i(TAG, message);
	}
}
