package com.brareno.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.UIHelper;

/**
 * Screen that the game may open on its own, outside the dashboard ("WHITELABEL" extra). Then
 * closing it returns to the game, and the first such screen tells the delegate that the platform
 * UI disappeared.
 */
public abstract class PPWhiteLabelSupportingActivity extends PPTitleActivity {

	protected boolean isWhiteLabel = false;

	abstract boolean isTopOfWhiteLabeling();

	abstract PPDelegate.UIType getWhiteLabelType();

	public boolean isWhiteLabel() {
		return isWhiteLabel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before init runs in super.onCreate.
		isWhiteLabel = getIntent().getBooleanExtra(UIHelper.BUNDLE_KEY_WHITELABEL, false);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void exit(Activity a) {
		exit(a, true);
	}

	/**
	 * notifyDisappear false leaves the platform UI open, as when moving on to another of its
	 * screens.
	 */
	void exit(Activity a, boolean notifyDisappear) {
		if (isWhiteLabel) {
			a.setResult(UIHelper.RESULT_CODE_FINISH);
			a.finish();
			if (notifyDisappear && isTopOfWhiteLabeling()) {
				PPImpl.getInstance().getDelegate().onBrareNoDisappear(getWhiteLabelType());
			}
		} else if (notifyDisappear) {
			UIHelper.exitToGame(a);
		} else {
			a.finish();
		}
	}
}
