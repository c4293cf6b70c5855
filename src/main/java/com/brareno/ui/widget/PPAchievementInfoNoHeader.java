package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.brareno.ui.R;

/**
 * The achievement summary without its header, for the achievement screen of one game.
 */
public class PPAchievementInfoNoHeader extends PPAchievementInfo {

	public PPAchievementInfoNoHeader(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.pp_achievement_layout_no_header);
	}
}
