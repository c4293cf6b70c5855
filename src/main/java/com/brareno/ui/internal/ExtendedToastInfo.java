package com.brareno.ui.internal;

/**
 * One toast to show: the bundled picture, the message, an image URL that replaces the picture once
 * loaded (null for none), and whether the logo shows.
 */
public class ExtendedToastInfo {
	public final int imgRes;
	public final String msg;
	public final String imgUrl;
	public final boolean showLogo;

	public ExtendedToastInfo(int imgRes, String msg, String imgUrl, boolean showLogo) {
		this.imgRes = imgRes;
		this.msg = msg;
		this.imgUrl = imgUrl;
		this.showLogo = showLogo;
	}
}
