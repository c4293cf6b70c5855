// Stand-in for the Cauly ad SDK's banner view: shows a plain placeholder banner and tells its listener it was received.
package com.cauly.android.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

	private h listener;
	private boolean destroyed;

	public AdView(Context context) {
		super(context);
	}

	public void setAdListener(h listener) {
		this.listener = listener;
	}

	/** Loads a banner once shown: with an app code set in g, a placeholder; without one, a failure. */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(new Runnable() {
			public void run() {
				if (destroyed || listener == null)
					return;
				g settings = g.current;
				if (settings == null || settings.appCode == null || settings.appCode.length() == 0) {
					listener.c();
					return;
				}
				TextView banner = new TextView(getContext());
				banner.setText("AD · " + settings.adType);
				banner.setGravity(Gravity.CENTER);
				banner.setTextColor(Color.BLACK);
				banner.setBackgroundColor(Color.rgb(0xff, 0xd8, 0x4a));
				banner.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
				removeAllViews();
				addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				listener.a();
			}
		});
	}

	/** Destroys the banner: no more loads, no more calls to the listener. */
	public void b() {
		destroyed = true;
		listener = null;
		removeAllViews();
	}
}
