// Stand-in for the game platform's client library (com.brareno.core): small helpers the UI shares with the core.
package com.brareno.core.internal.util;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;

import com.brareno.core.PPConfig;
import com.brareno.core.internal.platform.Platform;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Util {
	private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	private Util() {
	}

	public static Gson getGson() {
		return GSON;
	}

	/** A map of the given keys and values, in turn: newMap("a", 1, "b", 2). */
	@SuppressWarnings("unchecked")
	public static <K, V> Map<K, V> newMap(Object... keysAndValues) {
		Map<K, V> m = new HashMap<K, V>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			m.put((K) keysAndValues[i], (V) keysAndValues[i + 1]);
		}
		return m;
	}

	@SafeVarargs
	public static <T> List<T> newList(T... items) {
		return new ArrayList<T>(Arrays.asList(items));
	}

	/** Whether the operator set the app up as an Olympic edition (own look, no platform logo). */
	public static boolean isOlympicEdition(PPConfig.ApiServer server, long appId) {
		return "olympic".equals(Platform.get().editionOf(appId));
	}

	/** Whether the app is TapSonic, whose leaderboards show family tabs instead of periods. */
	public static boolean isTapSonic(PPConfig.ApiServer server, long appId) {
		return "tapsonic".equals(Platform.get().editionOf(appId));
	}

	public static boolean isGalaxyS() {
		return Build.MODEL != null && Build.MODEL.startsWith("SHW-M110");
	}

	public static boolean isGalaxyS2() {
		return Build.MODEL != null && Build.MODEL.startsWith("SHW-M250");
	}

	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception ignored) {
			}
		}
	}

	/** Forgets the web log-in cookies, so an SNS log-in page asks again. */
	@SuppressWarnings("deprecation")
	public static void clearCookies(Context context) {
		CookieManager.getInstance().removeAllCookie();
	}
}
