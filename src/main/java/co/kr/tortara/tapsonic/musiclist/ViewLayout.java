/*
 * Pairs a view with dp-based ViewMetrics and writes them back as pixel RelativeLayout parameters:
 * width, height, and left/top margins from x and y.
 */
package co.kr.tortara.tapsonic.musiclist;

import android.view.View;
import android.widget.RelativeLayout;

public final class ViewLayout {
	private final View view;
	private final ViewMetrics layout;

	public ViewLayout(View view, ViewMetrics layout) {
		this.view = view;
		this.layout = layout;
	}

	public final void applyLayout() {
		View view = this.view;
		ViewMetrics layout = this.layout;

		// The new params replace the view's existing ones, dropping any other rules. Floats are
		// truncated before conversion, so 10.7 dp becomes 10.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);

		params.width  = layout.converter.dpToPx((int) layout.width);
		params.height = layout.converter.dpToPx((int) layout.height);

		params.leftMargin = layout.converter.dpToPx((int) layout.x);
		params.topMargin  = layout.converter.dpToPx((int) layout.y);

		view.setLayoutParams(params);
	}

	public final ViewMetrics getLayout() {
		return this.layout;
	}

	public final View getView() {
		return this.view;
	}
}
