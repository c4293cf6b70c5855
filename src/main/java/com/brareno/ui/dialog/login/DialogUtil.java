/*
 * Holds login dialog helpers: one packs an email and extra text into a result Intent, and a
 * callback closes the login dialog once the core returns a member.
 */
package com.brareno.ui.dialog.login;

import android.app.Activity;
import android.content.Intent;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Member;
import com.brareno.ui.PPImpl;
import com.brareno.ui.dialog.PPDialog;

public class DialogUtil {

	public static Intent createMemberMergeIntent(String email, String etc) {
		final Intent data = new Intent();
		data.putExtra("EMAIL", email);
		data.putExtra("ETC", etc);
		return data;
	}

	static class DialogLoginCallback extends ApiCallbackAdapter<Member> {

		PPDialog act;

		public DialogLoginCallback(PPDialog act) {
			this.act = act;
		}

		@Override
		public void onSuccess(final Member member) {
			act.stopLoading();
			if (PPCore.getInstance().isRequireAdultAuth()) {
				act.setResult(LoginController.RESCODE_LOGIN_ADULT);
			} else {
				PPImpl.getInstance().getDelegate().onLogin(member);
				act.setResult(Activity.RESULT_OK);
			}
			act.finish();
		}
	}

}
