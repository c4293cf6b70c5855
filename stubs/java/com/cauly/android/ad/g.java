// Stand-in for the Cauly ad SDK's banner settings (obfuscated as com.cauly.android.ad.g): the settings the next banners use.
package com.cauly.android.ad;

public class g {

	/** The settings set last; AdView reads them when it loads. */
	static g current;

	String appCode;
	String adType;

	/** Back to no settings: banners then fail until a(...) names the app. */
	public void a() {
		appCode = null;
		adType = null;
		current = this;
	}

	public void a(String appCode, String adType, String gender, String age, String gps, String effect, String option,
			int reloadSeconds, boolean enabled) {
		this.appCode = appCode;
		this.adType = adType;
		current = this;
	}
}
