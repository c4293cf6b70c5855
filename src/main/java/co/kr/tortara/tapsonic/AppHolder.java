package co.kr.tortara.tapsonic;

import co.kr.tortara.text.StringTable;

/**
 * The text table under its other holder: hands out AppContext's table.
 */
public final class AppHolder {

	private static AppHolder instance;

	public StringTable stringTable;

	public static AppHolder getInstance() {
		if (instance == null) {
			instance = new AppHolder();
		}
		instance.stringTable = AppContext.getInstance().stringTable;
		return instance;
	}
}
