package com.brareno.ui.widget;

import android.content.Context;

/**
 * Rows of games: the game's icon, its title and its bottom line.
 */
public class PPGameAdapter extends PPCommonAdapter<PPGameItem> {

	public PPGameAdapter(Context context) {
		super(context);
	}
}
