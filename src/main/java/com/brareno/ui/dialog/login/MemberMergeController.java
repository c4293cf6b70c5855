package com.brareno.ui.dialog.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brareno.ui.activity.BrareNoMain;
import com.brareno.ui.internal.UIHelper;

/**
 * Runs the merge flow for an anonymous member: sign up with an e-mail and a password under the
 * member's nickname (MemberMerge), or log in to an existing account and confirm the merge, then
 * the completion screen. ETC is the request that led here; for REQ_CODE_ANONY_MERGE_SHOW_DASHBOARD
 * the dashboard opens on the DASHBOARD_TAPID tab when the merge is done, otherwise the caller gets
 * RESULT_OK.
 */
public class MemberMergeController extends MembershipProcessController {

	int reqCode;
	String nickname;
	BrareNoMain.TabId tabId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flow = LoginFlow.Merge;
		nickname = getIntent().getStringExtra(UIHelper.BUNDLE_KEY_MEMBER_NAME);
		reqCode = getIntent().getIntExtra(UIHelper.BUNDLE_KEY_ETC, 0);
		if (reqCode == UIHelper.REQ_CODE_ANONY_MERGE_SHOW_DASHBOARD) {
			tabId = (BrareNoMain.TabId) getIntent().getSerializableExtra(UIHelper.BUNDLE_KEY_DASHBOARD_TABID);
		}
	}

	@Override
	protected void showInitialDiaglog(LoginFlow flow) {
		showDiagFlag = false;
		openMerge();
	}

	private void openMerge() {
		Intent extras = new Intent();
		extras.putExtra(UIHelper.BUNDLE_KEY_MEMBER_NAME, nickname);
		// PPMemberMerge picks its message by the request; others get the default one.
		extras.putExtra(UIHelper.BUNDLE_KEY_ETC, reqCode);
		openDialog(new FlowStep(flow, MembershipScreen.MemberMerge), extras);
	}

	private void open(MembershipScreen screen, Intent data) {
		openDialog(new FlowStep(flow, screen), data);
	}

	private void finishWith(int resultCode) {
		setResult(resultCode);
		finish();
	}

	private void mergeDone() {
		if (reqCode == UIHelper.REQ_CODE_ANONY_MERGE_SHOW_DASHBOARD) {
			UIHelper.openDashboard(getApplicationContext(), tabId);
		} else {
			setResult(RESULT_OK);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		FlowStep step = new FlowStep(requestCode);
		switch (step.requestedScreen) {
		case MemberMerge:
			if (resultCode == Activity.RESULT_OK) {
				open(MembershipScreen.Complete, null);
			} else if (resultCode == 8820) {
				// the log-in button: merge into an existing account instead
				open(MembershipScreen.Login, null);
			} else if (resultCode == 777) {
				open(MembershipScreen.MergeConfirmFromMerge, data);
			} else {
				finishWith(RESULT_CANCELED);
			}
			break;
		case Login:
			if (resultCode == LoginController.RESCODE_LOGIN_RESETPASSWD) {
				open(MembershipScreen.ResetPassword, null);
			} else if (resultCode == LoginController.RESCODE_LOGIN_ADULT) {
				open(MembershipScreen.ApproveAdultFromLogin, null);
			} else if (resultCode == 777) {
				open(MembershipScreen.MergeConfirmFromLogin, data);
			} else if (resultCode == Activity.RESULT_OK) {
				// logged in to an account with nothing to merge: no merge was done.
				finishWith(RESULT_CANCELED);
			} else {
				openMerge();
			}
			break;
		case ResetPassword:
			open(MembershipScreen.Login, null);
			break;
		case ApproveAdultFromLogin:
			if (resultCode == Activity.RESULT_OK) {
				finishWith(RESULT_CANCELED);
			} else {
				open(MembershipScreen.Login, null);
			}
			break;
		case MergeConfirmFromLogin:
		case MergeConfirmFromMerge:
			if (resultCode == Activity.RESULT_OK) {
				open(MembershipScreen.Complete, null);
			} else if (step.requestedScreen == MembershipScreen.MergeConfirmFromLogin) {
				open(MembershipScreen.Login, null);
			} else {
				openMerge();
			}
			break;
		case Complete:
			mergeDone();
			break;
		default:
			finishWith(RESULT_CANCELED);
		}
	}
}
