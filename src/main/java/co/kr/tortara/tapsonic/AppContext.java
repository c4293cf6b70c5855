package co.kr.tortara.tapsonic;

import android.app.Application;
import android.content.Context;

import co.kr.tortara.json.JsonObject;
import co.kr.tortara.text.StringTable;
import co.kr.tortara.util.RawResourceLoader;

import java.util.ArrayList;

/**
 * The game's texts and stored settings. The text table is read from raw/text the first time an
 * Application is at hand; options and the account are kept in HighScoreStore.
 */
public final class AppContext {

	private static AppContext instance;

	/** The one text table: key to the text shown. Empty until loaded. */
	public StringTable stringTable = new StringTable();
	private boolean loaded = false;

	/** Settings the title reads from raw/outgame. */
	public int modeEyecatchMinMs;
	public int songEyecatchMinMs;
	public int adShowMs;
	public int titleShowMs;
	public float ledBlinkSec;
	public int maxPlayCount;
	public int proPlayCount;
	public int legendPlayCount;
	public int feedBonusMusicPoint;
	public ArrayList<ImageResource> scenarioPages = new ArrayList<ImageResource>();

	/** Server settings handed to the client (the C2DM sender id). */
	public JsonObject configLoad = new JsonObject();

	public static AppContext getInstance() {
		if (instance == null) {
			instance = new AppContext();
		}
		return instance;
	}

	/** Reads the text table once. */
	public synchronized void load(Application app) {
		if (!loaded) {
			stringTable = new StringTable(RawResourceLoader.loadRawConfig(app));
			loaded = true;
		}
	}

	/** The text for the key, or the key itself when the table has none. */
	public String getString(String key) {
		return stringTable.getText(key);
	}

	/** The app version stored by the last start that prepared the game data. */
	public String getStoredVersion(Application app) {
		load(app);
		return HighScoreStore.getString(app, "AppVersion");
	}

	/** The data version the shop page was cached for. */
	public static void saveVersion(Application app, String version) {
		HighScoreStore.putString(app, "PrevVersion", version);
	}

	public String getEmail(Application app) {
		return HighScoreStore.getString(app, "email", "");
	}

	public void saveEmail(Application app, String email) {
		HighScoreStore.putString(app, "email", email);
	}

	public void savePassword(Application app, String password) {
		HighScoreStore.putString(app, "password", password);
	}

	public void saveToken(Application app, String token) {
		HighScoreStore.putString(app, "token", token);
	}

	/** Replaces the stored account with the given e-mail and no password. */
	public void clearEmail(Application app, String email) {
		saveEmail(app, email);
		savePassword(app, "");
	}

	public int getOfflinePlayCount(Application app) {
		return getInt(app, "offlinePlayCount", 0);
	}

	public int getSpeedOption(Application app) {
		return getInt(app, "SpeedType", 0);
	}

	public int getRandomOption(Application app) {
		return getInt(app, "RandomType", 0);
	}

	public int getFadeOption(Application app) {
		return getInt(app, "FadeType", 0);
	}

	public int getLayoutOption(Application app) {
		return getInt(app, "LayoutType", 0);
	}

	public int getSoundOption(Application app) {
		return getInt(app, "SoundType", 1);
	}

	public int getVibrateOption(Application app) {
		return getInt(app, "VibrateType", 1);
	}

	public int getGuideOption(Application app) {
		return getInt(app, "GuideType", 1);
	}

	public boolean isWifiOnly(Application app) {
		return getInt(app, "WifiOnly", 0) != 0;
	}

	public int loadSelectSlot(Application app) {
		return getInt(app, "SelectSlot", 0);
	}

	public int loadGcLevel(Application app) {
		return getInt(app, "GcLevel", 0);
	}

	public int loadExtraOption1(Application app) {
		return getInt(app, "ExtraOption1", 0);
	}

	public int loadExtraOption2(Application app) {
		return getInt(app, "ExtraOption2", 0);
	}

	public int loadExtraOption3(Application app) {
		return getInt(app, "ExtraOption3", 0);
	}

	private int getInt(Context context, String key, int otherwise) {
		try {
			return Integer.parseInt(HighScoreStore.getString(context, key, Integer.toString(otherwise)));
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
