// Stand-in for the game platform's client library (com.brareno.core): a promotion banner of an app.
package com.brareno.core.model;

import java.io.Serializable;
import java.util.List;

public class AppBanner implements Serializable {
	private static final long serialVersionUID = 1L;

	private final long bannerId;
	private final String title;
	private final String imgUrl;
	private final String linkUrl;
	private final List<String> keywords;
	private final String appBannerCd;
	private final String htmlUrl;
	private final YN innerWebViewYn;

	/** appBannerCd: "IMG" shows imgUrl and opens linkUrl; "HTML" shows the page at htmlUrl. */
	public AppBanner(long bannerId, String title, String imgUrl, String linkUrl, List<String> keywords, String appBannerCd, String htmlUrl, YN innerWebViewYn) {
		this.bannerId = bannerId;
		this.title = title;
		this.imgUrl = imgUrl;
		this.linkUrl = linkUrl;
		this.keywords = keywords;
		this.appBannerCd = appBannerCd;
		this.htmlUrl = htmlUrl;
		this.innerWebViewYn = innerWebViewYn;
	}

	public String getTitle() {
		return title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public List<String> getKeywords() {
		return keywords;
	}

	public String getAppBannerCd() {
		return appBannerCd;
	}

	public String getHtmlUrl() {
		return htmlUrl;
	}

	/** Y: the link opens in the platform's own browser; N: in the device's. */
	public YN getInnerWebViewYn() {
		return innerWebViewYn;
	}
}
