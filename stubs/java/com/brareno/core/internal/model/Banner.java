// Stand-in for the game platform's client library (com.brareno.core): a banner of the platform's own page.
package com.brareno.core.internal.model;

import java.io.Serializable;

public class Banner implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String imgUrl;
	private final String url;

	public Banner(String imgUrl, String url) {
		this.imgUrl = imgUrl;
		this.url = url;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getUrl() {
		return url;
	}
}
