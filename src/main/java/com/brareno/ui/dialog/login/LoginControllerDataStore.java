/*
 * Keeps login data in static fields shared across the process: the list of merged apps and the
 * first-run member info. Values stay until clearData resets both to null or a new save replaces
 * one of them.
 */
package com.brareno.ui.dialog.login;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class LoginControllerDataStore {

	private LoginControllerDataStore() {
	};

	private static ArrayList<App> apps = null;
	private static FirstRunMemberInfo firstRunInfo = null;

	public static void clearData() {
		apps = null;
		firstRunInfo = null;
	}

	public static ArrayList<App> getMergedApps() {
		return apps;
	}

	public static FirstRunMemberInfo getFirstRunInfo() {
		return firstRunInfo;
	}

	/**
	 * A null string, or JSON that Gson fails to parse, leaves the previous list in place, and
	 * parse errors are only logged. TypeToken supplies the generic ArrayList<App> type that Gson
	 * needs.
	 */
	public static void saveMergedApps(String json) {
		if (json != null) {
			try {
				Type appListType = new TypeToken<ArrayList<App>>() {
				}.getType();
				apps = Util.getGson().fromJson(json, appListType);
			} catch (Throwable e) {
				Log.w("pplus", "parse json string of player's app failed", e);
			}
		}
	}

	public static void saveMergedApps(ArrayList<App> appList) {
		apps = appList;
	}

	public static void saveFirstRunInfo(String loginAppCIdx, String loginDate, String memberId) {
		firstRunInfo = new FirstRunMemberInfo(loginAppCIdx);
	}
}
