package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.internal.model.App;
import com.brareno.ui.R;

/**
 * Rows of games: the game's icon, its title and its bottom line.
 */
public class PPGameAdapter extends PPCommonAdapter<PPGameItem> {
	BitmapDrawable defaultImg;
	int imgWidth;

	public PPGameAdapter(Context context) {
		super(context);
		defaultImg = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), R.drawable.pp_loading_icon_game));
		imgWidth = context.getResources().getDimensionPixelSize(R.dimen.pp_img_app);
	}

	/**
	 * Adds a row for the app, with the loading icon until its own icon arrives.
	 */
	public void add(App app) {
		add(new PPGameItem(app, defaultImg, imgWidth));
	}
}
