package co.kr.tortara.facebook;

import java.util.LinkedList;

/**
 * Process-wide static registries. Listeners are kept in the order added until they are removed.
 * A listener added twice is notified twice.
 */
public final class FacebookListeners {
	private static LinkedList<LoginListener> loginListeners = new LinkedList<LoginListener>();
	private static LinkedList<LogoutListener> logoutListeners = new LinkedList<LogoutListener>();

	public interface LoginListener {
		public void onLogin();
	}

	public static void addLoginListener(LoginListener listener) {
		loginListeners.add(listener);
	}

	public static void removeLoginListener(LoginListener listener) {
		loginListeners.remove(listener);
	}

	// Walks the listeners without notifying them.
	public static void flushLoginListeners() {
		for (LoginListener listener : loginListeners)
			;
	}

	/**
	 * Calls each listener in registration order on the caller's thread.
	 */
	public static void notifyLogin() {
		for (LoginListener listener : loginListeners)
			listener.onLogin();
	}

	public interface LogoutListener {
		public void onLogout();
	}

	public static void addLogoutListener(LogoutListener listener) {
		logoutListeners.add(listener);
	}

	public static void removeLogoutListener(LogoutListener listener) {
		logoutListeners.remove(listener);
	}

	// Walks the listeners without notifying them.
	public static void flushLogoutListeners() {
		for (LogoutListener listener : logoutListeners)
			;
	}

	public static void notifyLogout() {
		for (LogoutListener listener : logoutListeners)
			listener.onLogout();
	}
}
