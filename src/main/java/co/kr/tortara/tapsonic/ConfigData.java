package co.kr.tortara.tapsonic;

import android.app.Application;
import android.content.Context;

import co.kr.tortara.util.AppEnvironment;

/**
 * The versions of the app and of its data.
 */
public final class ConfigData {

	private static ConfigData instance;

	public static ConfigData getInstance() {
		if (instance == null) {
			instance = new ConfigData();
		}
		return instance;
	}

	public String getAppVersion(Application app) {
		return AppEnvironment.getVersionName(app);
	}

	/** The data version: the stored "BugsVersion" once one was stored, else the built-in one. */
	public String getBugsVersion(Context context) {
		String stored = HighScoreStore.getString(context, "BugsVersion");
		return stored.equals("0") ? GameConstants.bugsVersion : stored;
	}
}
