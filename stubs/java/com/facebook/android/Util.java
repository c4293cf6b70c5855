// Stand-in for the Facebook Android SDK's Util: clears the web sign-in cookies.
package com.facebook.android;

import android.content.Context;
import android.webkit.CookieManager;

public final class Util {
	public static void clearCookies(Context context) {
		CookieManager.getInstance().removeAllCookies(null);
	}
}
