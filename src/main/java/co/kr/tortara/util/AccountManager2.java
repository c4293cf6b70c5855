package co.kr.tortara.util;

import android.app.Application;

import co.kr.tortara.tapsonic.AppContext;

/**
 * The e-mail account stored on the device (AppContext saves it when the user logs in or
 * registers). getLoginInfo is that e-mail, or null when no account is stored.
 */
public final class AccountManager2 {

	private static AccountManager2 instance;

	private String email;

	public static AccountManager2 getInstance() {
		if (instance == null) {
			instance = new AccountManager2();
		}
		return instance;
	}

	public static void clearInstance() {
		instance = null;
	}

	public void load(Application app) {
		String stored = AppContext.getInstance().getEmail(app);
		email = (stored == null || stored.length() == 0) ? null : stored;
	}

	public String getLoginInfo() {
		return email;
	}
}
