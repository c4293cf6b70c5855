/*
 * Adapts an App to the common row item: the icon URL is requested for imgWidth pixels, and the
 * same default picture is shown both while loading and when the load fails.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.internal.model.App;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPUrlImage;

/**
 * Game row: the app's icon at imgWidth pixels, its title and its short description.
 */
public class PPGameItem implements PPCommonBaseItem {
	final App app;
	final PPImage icon;

	public PPGameItem(App app, BitmapDrawable defaultIcon, int imgWidth) {
		this.app = app;
		// imgWidth is passed as both values of the custom coordinates, e.g. 96 gives 96 and 96.
		this.icon = new PPUrlImage(defaultIcon, defaultIcon, app.getImageUrl(imgWidth)).setCustomImageCoord(new int[] { imgWidth, imgWidth });
	}

	public App getApp() {
		return app;
	}

	@Override
	public CharSequence getTopString() {
		return app.getAppTitle();
	}

	@Override
	public CharSequence getBottomString(Context context) {
		return app.getShortDesc();
	}

	@Override
	public PPImage getIcon() {
		return icon;
	}
}
