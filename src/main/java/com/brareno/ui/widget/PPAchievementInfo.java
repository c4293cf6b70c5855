package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;

/**
 * Achievement summary box: achieved and total count with a progress bar, earned and total points,
 * and in the header the number of games. The texts in the layout are the format templates.
 */
public class PPAchievementInfo extends LinearLayout {

	public PPAchievementInfo(Context context, AttributeSet attrs) {
		this(context, attrs, R.layout.pp_achievement_layout);
	}

	PPAchievementInfo(Context context, AttributeSet attrs, int layoutId) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(layoutId, this, true);
	}

	public PPAchievementInfo setCount(long total, long achieved) {
		Utility.applyFormatArg((TextView) findViewById(R.id.pp_achv_info_achieved_count), achieved, total);
		ProgressBar progress = (ProgressBar) findViewById(R.id.pp_achv_info_achievement_prgoress);
		progress.setMax((int) total);
		progress.setProgress((int) achieved);
		return this;
	}

	public PPAchievementInfo setPoint(long total, long earned) {
		Utility.applyFormatArg((TextView) findViewById(R.id.pp_achv_info_achieved_points), earned, total);
		return this;
	}

	/**
	 * Only the layout with the header shows the number of games.
	 */
	public void setTotalGameCount(long count) {
		TextView tv = (TextView) findViewById(R.id.pp_achv_info_achievement_total_count);
		if (tv != null) {
			Utility.applyFormatArg(tv, count);
		}
	}
}
