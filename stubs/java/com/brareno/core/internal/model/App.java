// Stand-in for the game platform's client library (com.brareno.core): an app of the platform's catalogue.
package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

import java.io.Serializable;

/** Read from the seed data and from JSON (Gson), so its fields are plain. */
public class App implements Serializable {
	private static final long serialVersionUID = 1L;

	private long appId;
	private String appTitle;
	private String shortDesc;
	private String longDesc;
	/** The icon; "{size}" in it is replaced by the requested size in pixels. */
	private String imageUrl;
	private String shopUrl;
	private String shortShopUrl;
	/** Package names that launch the app, separated by '|'. */
	private String mobileLaunchInfo;
	private YN achievementYn = YN.N;
	private YN leaderboardYn = YN.N;
	private YN androidYn = YN.Y;

	public App() {
	}

	public App(long appId, String appTitle, String shortDesc, String longDesc, String imageUrl, String shopUrl, String shortShopUrl, String mobileLaunchInfo,
			YN achievementYn, YN leaderboardYn, YN androidYn) {
		this.appId = appId;
		this.appTitle = appTitle;
		this.shortDesc = shortDesc;
		this.longDesc = longDesc;
		this.imageUrl = imageUrl;
		this.shopUrl = shopUrl;
		this.shortShopUrl = shortShopUrl;
		this.mobileLaunchInfo = mobileLaunchInfo;
		this.achievementYn = achievementYn;
		this.leaderboardYn = leaderboardYn;
		this.androidYn = androidYn;
	}

	public long getAppId() {
		return appId;
	}

	public String getAppTitle() {
		return appTitle;
	}

	public String getShortDesc() {
		return shortDesc;
	}

	public String getLongDesc() {
		return longDesc;
	}

	public String getImageUrl(int size) {
		return imageUrl == null ? null : imageUrl.replace("{size}", String.valueOf(size));
	}

	public String getShopUrl() {
		return shopUrl;
	}

	public String getShortShopUrl() {
		return shortShopUrl;
	}

	public String getMobileLaunchInfo() {
		return mobileLaunchInfo;
	}

	public YN getAchievementYn() {
		return achievementYn;
	}

	public YN getLeaderboardYn() {
		return leaderboardYn;
	}

	public YN getAndroidYn() {
		return androidYn;
	}
}
