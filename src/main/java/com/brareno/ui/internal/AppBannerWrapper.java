package com.brareno.ui.internal;

import com.brareno.core.model.AppBanner;
import com.brareno.ui.widget.image.PPUrlImage;

/**
 * A promotion banner with its image, null when the banner has no image URL.
 */
public class AppBannerWrapper {
	public final AppBanner appBanner;
	public final PPUrlImage urlImage;

	public AppBannerWrapper(AppBanner appBanner, PPUrlImage urlImage) {
		this.appBanner = appBanner;
		this.urlImage = urlImage;
	}
}
