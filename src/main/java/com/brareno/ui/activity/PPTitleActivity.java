/*
 * Base for screens with a title bar. onCreate sets the title layout and inflates the subclass
 * content into its container. It adds the footer only when useFooter is true, fills the status bar
 * and wires the close button to exit to the game. It then calls init, and any throwable from init
 * goes to gotoError. A RESULT_CODE_FINISH result from a child makes each activity set the same
 * code and finish, closing the whole chain.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.PPTitle;

public abstract class PPTitleActivity extends PPLoadingActivity {
	PPTitle titleView;
	int layoutId = R.layout.pp_title_screen;

	/**
	 * Also assigns titleView, so setTitle works only after this has run; onCreate calls it before
	 * init.
	 */
	private void setStatusBar() {
		titleView = (PPTitle) findViewById(R.id.pp_title);

		TextView tv = (TextView) findViewById(R.id.pp_top_status_text);
		if (tv != null && PPCore.getInstance().isLoggedIn()) {
			// If the user name cannot be read, the status text is left unchanged.
			try {
				tv.setText(UIHelper.getUserName(this.getApplicationContext()));
			} catch (Throwable ignored) {

			}
		}

		if (Util.isOlympicEdition(PPCore.getInstance().getConfig().targetServer, PPCore.getInstance()
				.getConfig().appId)) {
			RelativeLayout statusbar = (RelativeLayout) findViewById(R.id.pp_statusbar);
			UIHelper.setStatusBarForOlympic(statusbar);
		}
	}

	protected void exit(Activity a) {
		UIHelper.exitToGame(a);
	}

	abstract int getContentId();

	/**
	 * -1 is not a layout id, so a subclass that makes useFooter return true must also override
	 * this.
	 */
	public int getFooterId() {
		return -1;
	}

	abstract void init();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Sets the same result code before finishing, so the caller of this activity also
		// finishes.
		if (resultCode == UIHelper.RESULT_CODE_FINISH) {
			setResult(UIHelper.RESULT_CODE_FINISH);
			finish();
			return;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);

		LayoutInflater inflater;

		if (useContent()) {
			inflater = LayoutInflater.from(getApplicationContext());
			inflater.inflate(getContentId(), (LinearLayout) findViewById(R.id.pp_title_screen_content));
		}

		if (useFooter()) {
			RelativeLayout footer = (RelativeLayout) findViewById(R.id.pp_title_screen_footer);
			footer.setVisibility(View.VISIBLE);

			inflater = LayoutInflater.from(getApplicationContext());
			inflater.inflate(getFooterId(), footer);
		}

		setStatusBar();

		((ImageButton) findViewById(R.id.pp_topstatus_close)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exit(PPTitleActivity.this);
			}
		});

		try {
			init();
		} catch (Throwable e) {

			gotoError(e);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		setStatusBar(); // 로그인 등의 activity에서 변경된 status bar적용.
	}

	public void setTitle(String text) {
		titleView.setText(text);
	}

	boolean useContent() {
		return true;
	}

	boolean useFooter() {
		return false;
	}
}
