package com.brareno.ui.dialog.login;

import android.content.Intent;
import android.os.Bundle;

import com.brareno.ui.activity.PPBaseActivity;

/**
 * Screenless activity that runs a membership flow: it opens one screen at a time for result, each
 * with the flow under "FLOW", and subclasses route the results to the next screen.
 */
public abstract class MembershipProcessController extends PPBaseActivity {

	public enum LoginFlow {
		SignUp, AutoLoginFirstRunPassword, AutoLoginAdultAuth, Merge
	}

	private static final String SHOW_DIAG_FLAG = "show_diag_flag";

	protected LoginFlow flow;

	/**
	 * Whether onResume opens the first screen. The subclass clears it when it does, and it is kept
	 * across recreation so the first screen opens once.
	 */
	protected boolean showDiagFlag = true;

	protected abstract void showInitialDiaglog(LoginFlow flow);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flow = (LoginFlow) getIntent().getSerializableExtra("FLOW");
		if (savedInstanceState != null) {
			showDiagFlag = savedInstanceState.getBoolean(SHOW_DIAG_FLAG, true);
		}
	}

	@Override
	public void onContentChanged() {
		// no content: only the screens it opens are shown.
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (showDiagFlag) {
			showInitialDiaglog(flow);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(SHOW_DIAG_FLAG, showDiagFlag);
		super.onSaveInstanceState(outState);
	}

	protected void openDialog(FlowStep step) {
		openDialog(step, null);
	}

	/**
	 * data's extras go to the screen along with the flow.
	 */
	protected void openDialog(FlowStep step, Intent data) {
		Intent intent = new Intent(this, step.requestedScreen.screenClass);
		if (data != null && data.getExtras() != null) {
			intent.putExtras(data.getExtras());
		}
		intent.putExtra("FLOW", step.flow);
		startActivityForResult(intent, step.getRequestCode());
	}
}
