// Stand-in for the TNK Factory SDK's DeviceInfo: the screen's density scale.
package com.tnkfactory.ad;

import android.content.Context;

/**
 * Keeps the density of the first context passed and never refreshes it.
 */
final class DeviceInfo {

	static final class ScreenInfo {
		float scale;
	}

	private static DeviceInfo instance;
	private final ScreenInfo screenInfo = new ScreenInfo();

	private DeviceInfo(Context context) {
		screenInfo.scale = context.getResources().getDisplayMetrics().density;
	}

	static synchronized DeviceInfo getInstance(Context context) {
		if (instance == null)
			instance = new DeviceInfo(context.getApplicationContext());
		return instance;
	}

	ScreenInfo getScreenInfo() {
		return screenInfo;
	}
}
