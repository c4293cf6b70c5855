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

	public AppBanner(long bannerId, String title, String imgUrl, String linkUrl, List<String> keywords) {
		this.bannerId = bannerId;
		this.title = title;
		this.imgUrl = imgUrl;
		this.linkUrl = linkUrl;
		this.keywords = keywords;
	}

	public long getBannerId() {
		return bannerId;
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
}
