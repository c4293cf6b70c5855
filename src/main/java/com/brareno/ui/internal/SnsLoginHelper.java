package com.brareno.ui.internal;

import android.app.Activity;
import android.content.Intent;

import com.brareno.core.model.SnsService;
import com.brareno.ui.dialog.PPChineseSnsLogin;
import com.brareno.ui.dialog.PPFbLogin;
import com.brareno.ui.dialog.PPTwtLogin;

/**
 * Opens the log-in screen of an SNS, and after a log-in goes on to what it was opened for: the
 * friend search (REQ_CODE_SNS_LOGIN_FOR_FRIENDS) or the post (REQ_CODE_SNS_LOGIN_FOR_POST).
 */
public class SnsLoginHelper {

	public static void openSnsLogin(Activity act, SnsService svc, int requestCode) {
		Intent intent;
		switch (svc) {
		case FB:
			intent = new Intent(act, PPFbLogin.class);
			break;
		case TWT:
			intent = new Intent(act, PPTwtLogin.class);
			break;
		default:
			// WEIBO and KAIXIN share one screen, which reads the service by name.
			intent = new Intent(act, PPChineseSnsLogin.class);
			intent.putExtra(UIHelper.BUNDLE_KEY_SNS_TYPE, svc.name());
			break;
		}
		act.startActivityForResult(intent, requestCode);
	}

	/**
	 * Returns true when the result belonged to an SNS log-in opened by openSnsLogin. The log-in
	 * screens put the service under "SNS".
	 */
	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data, Activity act, SnsLoginListener listener) {
		if (requestCode != UIHelper.REQ_CODE_SNS_LOGIN_FOR_FRIENDS && requestCode != UIHelper.REQ_CODE_SNS_LOGIN_FOR_POST) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK && data != null) {
			SnsService svc = (SnsService) data.getSerializableExtra(UIHelper.BUNDLE_KEY_SNS_TYPE);
			if (requestCode == UIHelper.REQ_CODE_SNS_LOGIN_FOR_FRIENDS) {
				UIHelper.openSnsFriend(act, svc, listener);
			} else {
				UIHelper.openSnsPost(act, svc, listener);
			}
		}
		return true;
	}
}
