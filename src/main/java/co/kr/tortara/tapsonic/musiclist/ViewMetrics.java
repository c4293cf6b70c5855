/*
 * Captures a view's size and position in dp from its current layout params, so that ViewLayout can
 * turn them back into pixels.
 */
package co.kr.tortara.tapsonic.musiclist;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import co.kr.tortara.util.DensityHelper;

public final class ViewMetrics {
	public float x;
	public float y;
	public float width;
	public float height;

	public DensityHelper converter;

	public ViewMetrics(View view, Application app) {
		this.converter = new DensityHelper(app);

		ViewGroup.LayoutParams params = view.getLayoutParams();

		// The view must already have layout params, since their width and height are read
		// directly.
		this.width = converter.pxToDp(params.width);
		this.height = converter.pxToDp(params.height);

		// x and y are read only from RelativeLayout params; other param types leave them at 0.
		if (params instanceof RelativeLayout.LayoutParams) {
			this.x = converter
					.pxToDp(((RelativeLayout.LayoutParams) params).leftMargin);
			this.y = converter
					.pxToDp(((RelativeLayout.LayoutParams) params).topMargin);
		}
	}

	/**
	 * The copy shares the same converter instance; only the four float fields are separate.
	 */
	public ViewMetrics(final ViewMetrics other) {
		this.x = other.x;
		this.y = other.y;
		this.width = other.width;
		this.height = other.height;
		this.converter = other.converter;
	}
}
