/*
 * A host activity with no visible content that opens the merge dialogs one at a time with
 * startActivityForResult and routes each result. It opens PPMemberMerge on its first onResume, and
 * the saved showDiagFlag keeps it from reopening after recreation or after a child returns. Custom
 * RES_CODE_* results are checked first, whatever dialog sent them. Standard OK and cancel results
 * are then routed by request code. Every exit goes through finish, which clears DialogHelper's
 * bundle map.
 */
package com.brareno.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.brareno.ui.activity.PPBaseActivity;
import com.brareno.ui.activity.BrareNoMain;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

/**
 * Drives the sequence of member merge dialogs and routes their results.
 */
public class PPMemberMergeControlActivity extends PPBaseActivity {

	/**
	 * Result codes that child dialogs set to ask for the next dialog.
	 */
	public static final int RES_CODE_MOVE_TO_LOGIN = 8820;
	public static final int RES_CODE_MOVE_TO_CONFIRM = 8824;
	public static final int RES_CODE_MOVE_TO_FIND_PASSWD = 8828;

	private final static int REQ_CODE_DIAG_MERGE = 1118;
	private final static int REQ_CODE_DIAG_LOGIN = 1120;
	/**
	 * There are two confirm codes so that cancelling the confirmation returns to the dialog that
	 * led to it, login or merge.
	 */
	private final static int REQ_CODE_DIAG_MERGE_CONFIRM_FROM_LOGIN = 1122;
	private final static int REQ_CODE_DIAG_MERGE_CONFIRM_FROM_MERGE = 1124;
	private final static int REQ_CODE_DIAG_MERGE_DONE = 1126;
	private final static int REQ_CODE_DIAG_RESET_PASSWD = 1128;

	/**
	 * From the "ETC" extra. The value 1123924 makes onCreate read a dashboard tab id and makes
	 * mergeDone open the dashboard.
	 */
	int reqCode;
	String nickname;
	BrareNoMain.TabId tabId;

	// Whether onResume should open the merge dialog; cleared once it is shown.
	final String showDiagFlagName = "show_diag_flag";
	boolean showDiagFlag = true;

	private void openActivity(Class cls, int reqCode,
			Intent data) {
		Intent intent = new Intent(this, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		// Every child is tagged with this class name; PPMemberMergeConfirm.onBackPressed checks it
		// to decide how to go back.
		intent.putExtra("OPENER",
				PPMemberMergeControlActivity.class.getName());
		if (data != null) {
			intent.putExtras(data);
		}
		startActivityForResult(intent, reqCode);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putBoolean(showDiagFlagName, showDiagFlag);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// A missing key reads as false, so the merge dialog would not reopen.
			showDiagFlag = savedInstanceState.getBoolean(showDiagFlagName);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		nickname = getIntent().getExtras().getString("MEMBER_NAME");
		// Defaults to 0 when absent.
		reqCode = getIntent().getExtras().getInt("ETC");
		if (reqCode == 1123924) {
			tabId = (BrareNoMain.TabId) (getIntent()
					.getExtras()
					.getSerializable("DASHBOARD_TAPID"));
		}
		if (reqCode == 1123924) {
			Utility.setBackground(this);
		}
	}

	@Override
	public void onContentChanged() {
		// do nothing. This activity for dialog do not need content view
	}

	@Override
	protected void onResume() {
		super.onResume();
		// showDiagFlag is false after the first show, so returning from a child dialog does not
		// open the merge dialog again.
		if (showDiagFlag) {
			showMergeDiaglog();
		}
	}

	private void showMergeDiaglog() {
		Intent extras = new Intent();
		extras.putExtra("MEMBER_NAME", nickname);
		// Only these four codes are forwarded. For any other code PPMemberMerge reads 0 and shows
		// its default message.
		if (reqCode == 1123922
				|| reqCode == 1123923
				|| reqCode == 1123925
				|| reqCode == 1123927) {
			extras.putExtra("ETC", reqCode);
		}
		showDiagFlag = false;
		openActivity(PPMemberMerge.class, REQ_CODE_DIAG_MERGE, extras);
	}

	@Override
	public void finish() {
		DialogHelper.clearBundleMap();
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d("pplus_temp", "memberMergeControl:onActivityResult,"
				+ requestCode + ":" + resultCode);

		// The result code is checked first. For example, merge (request 1118) returning 8820 opens
		// PPLogin under 1120.
		switch (resultCode) {
		case RES_CODE_MOVE_TO_LOGIN: {
			openActivity(PPLogin.class, REQ_CODE_DIAG_LOGIN, null);
			break;
		}
		case RES_CODE_MOVE_TO_CONFIRM: {
			// Confirm reached from merge (request 1118) is tracked as 1124, and from anywhere else
			// as 1122.
			int confirmReqCode = REQ_CODE_DIAG_MERGE_CONFIRM_FROM_LOGIN;
			if (requestCode == REQ_CODE_DIAG_MERGE) {
				confirmReqCode = REQ_CODE_DIAG_MERGE_CONFIRM_FROM_MERGE;
			}
			openActivity(PPMemberMergeConfirm.class, confirmReqCode, data);
			break;
		}
		case RES_CODE_MOVE_TO_FIND_PASSWD: {
			openActivity(PPResetPasswd.class, REQ_CODE_DIAG_RESET_PASSWD, null);
			break;
		}
		default: {
			// OK from login or password reset ends this activity with RESULT_CANCELED, while OK
			// from merge or confirm completes the merge.
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case REQ_CODE_DIAG_LOGIN:
				case REQ_CODE_DIAG_RESET_PASSWD: {
					setResult(RESULT_CANCELED);
					finish();
					break;
				}
				case REQ_CODE_DIAG_MERGE:
				case REQ_CODE_DIAG_MERGE_CONFIRM_FROM_LOGIN:
				case REQ_CODE_DIAG_MERGE_CONFIRM_FROM_MERGE:
				case REQ_CODE_DIAG_MERGE_DONE: {
					mergeDone();
					break;
				}
				}
			} else {
				// Cancelling a confirmation reopens the dialog that came before it; cancelling
				// login returns to the merge dialog.
				switch (requestCode) {
				case REQ_CODE_DIAG_MERGE: {
					setResult(RESULT_CANCELED);
					finish();
					break;
				}
				case REQ_CODE_DIAG_LOGIN: {
					showMergeDiaglog();
					break;
				}
				case REQ_CODE_DIAG_RESET_PASSWD: {
					setResult(RESULT_CANCELED);
					finish();
					break;
				}
				case REQ_CODE_DIAG_MERGE_CONFIRM_FROM_LOGIN: {
					openActivity(PPLogin.class, REQ_CODE_DIAG_LOGIN, null);
					break;
				}
				case REQ_CODE_DIAG_MERGE_CONFIRM_FROM_MERGE: {
					showMergeDiaglog();
					break;
				}
				case REQ_CODE_DIAG_MERGE_DONE: {
					mergeDone();
					break;
				}
				}
			}
			break;
		}
		}
	}

	/**
	 * On the dashboard path no result is set before finishing.
	 */
	private void mergeDone() {
		if (reqCode == 1123924) {
			UIHelper.openDashboard(getApplicationContext(), tabId);
		} else {
			setResult(RESULT_OK);
		}
		finish();
	}

}
