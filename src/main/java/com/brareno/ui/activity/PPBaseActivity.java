package com.brareno.ui.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.brareno.ui.internal.UIHelper;

/**
 * Base of the platform's screens: each keeps the orientation the game configured.
 */
public class PPBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIHelper.doRotateScreen(this, UIHelper.getScreenOrientation(this));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// As in BrareNoMain, the configured orientation is passed on, not the device's.
		int orientation = UIHelper.getScreenOrientation(this);
		if (newConfig.orientation != orientation) {
			newConfig.orientation = orientation;
		}
		super.onConfigurationChanged(newConfig);
	}
}
