package com.brareno.ui.activity;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.brareno.ui.R;

/**
 * A tab page of the dashboard. The dashboard holds the status bar, so the page has only its
 * content.
 */
public abstract class PPMainActivity extends PPTitleActivity {

	{
		layoutId = R.layout.pp_main_screen;
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		LayoutInflater.from(getApplicationContext()).inflate(getContentId(), (LinearLayout) findViewById(R.id.pp_main_screen_content));
	}

	@Override
	boolean useContent() {
		return false;
	}

	/**
	 * Called by the page when its data is shown.
	 */
	void initFinished() {
		stopLoadingSplash();
	}
}
