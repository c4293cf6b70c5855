package com.brareno.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Screen that loads its data: a loading splash over the content while loading, and the error
 * screen when loading fails, whose reload button calls reloadData again.
 */
public abstract class PPLoadingActivity extends PPBaseActivity {

	/**
	 * Set by a screen when it starts a load, so it does not start a second one; cleared when the
	 * splash stops or the error screen opens.
	 */
	protected final AtomicBoolean isLoadingData = new AtomicBoolean(false);

	private View loadingSplash;

	protected abstract void reloadData();

	public void showLoadingSplash() {
		if (loadingSplash == null) {
			FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
			loadingSplash = getLayoutInflater().inflate(R.layout.pp_loading, content, false);
			// The splash takes the touches, so the screen under it is not used while loading.
			loadingSplash.setClickable(true);
			content.addView(loadingSplash);
		}
		loadingSplash.setVisibility(View.VISIBLE);
		loadingSplash.bringToFront();
	}

	public void stopLoadingSplash() {
		isLoadingData.set(false);
		if (loadingSplash != null) {
			loadingSplash.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens PPError for the failure. Its reload button returns RESULT_CODE_UPDATE, and the data is
	 * loaded again.
	 */
	public void gotoError(Throwable e) {
		stopLoadingSplash();
		Intent intent = new Intent(this, PPError.class);
		intent.putExtra(UIHelper.BUNDLE_KEY_ERROR_TYPE, e == null ? PPError.ERROR_TYPE_UNKNOWN : e.getClass().getName());
		if (this instanceof PPWhiteLabelSupportingActivity) {
			PPWhiteLabelSupportingActivity act = (PPWhiteLabelSupportingActivity) this;
			intent.putExtra(UIHelper.BUNDLE_KEY_WHITELABEL, act.isWhiteLabel());
			intent.putExtra(UIHelper.BUNDLE_KEY_UI_TYPE, act.getWhiteLabelType());
		}
		startActivityForResult(intent, UIHelper.REQ_CODE_SHOW_ERROR);
	}

	/**
	 * Tells the failure of an action in a dialog, the screen staying as it is.
	 */
	public void showErrorDialog(Throwable e) {
		int msgId;
		if (e instanceof TimeoutException || e instanceof RequestFailException) {
			msgId = R.string.pp_error_network_diag;
		} else if (e instanceof TokenExpiredException) {
			msgId = R.string.pp_err_token_expired;
		} else {
			msgId = R.string.pp_err_message_fail;
		}
		UIHelper.showConfirmDiag(this, getString(msgId));
	}

	/**
	 * Scrolls the loaded content (pp_loaded) back to its top, if the screen has one.
	 */
	protected void scrollToTop() {
		ScrollView scrollView = (ScrollView) findViewById(R.id.pp_loaded);
		if (scrollView != null) {
			scrollView.scrollTo(0, 0);
		}
	}

	public void onExit() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// PPError's reload answers RESULT_CODE_UPDATE, and so does a screen that changed what this
		// one shows (PPFriendInfo after deleting the friend).
		if (resultCode == UIHelper.RESULT_CODE_UPDATE) {
			reloadData();
		}
	}
}
