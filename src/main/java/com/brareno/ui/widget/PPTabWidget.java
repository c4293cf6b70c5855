/*
 * Inflates the tab layout into itself and keeps the image and badge views; setCount is the one
 * place that shows or hides the badge, including the call made from the constructor.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.ui.R;

/**
 * Tab indicator with an image and a badge count; the badge is hidden while the count is 0.
 */
public class PPTabWidget extends FrameLayout {
	final ImageView imageView;
	final TextView badge;

	public PPTabWidget(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pp_tabwidget, this, true);
		imageView = (ImageView) findViewById(R.id.pp_tab_image);
		badge = (TextView) findViewById(R.id.pp_tab_badge);
		// Starts with the badge hidden.
		setCount(0);
	}

	public void setImage(Drawable drawable) {
		imageView.setImageDrawable(drawable);
	}

	public void setCount(int count) {
		// Zero and negative counts both hide the badge; e.g. 3 shows "3", -1 hides it and leaves
		// the old text unseen.
		if (count > 0) {
			badge.setText(String.valueOf(count));
			badge.setVisibility(View.VISIBLE);
		} else {
			badge.setVisibility(View.GONE);
		}
	}
}
