package com.brareno.ui.dialog.login;

import android.app.Activity;

import com.brareno.ui.dialog.PPAdultApprove;

/**
 * The screens of the membership flows, each with the activity that shows it. The ApproveAdult and
 * MergeConfirm screens come in several entries so that their results can tell where they were
 * opened from.
 */
public enum MembershipScreen {
	Login(PPLogin.class),
	ResetPassword(PPResetPasswd.class),
	Welcome(PPWelcomeDialog.class),
	SignUp(PPSignup.class),
	MergeConfirmFromLogin(PPMemberMergeConfirm.class),
	ApproveAdultFromLogin(PPAdultApprove.class),
	ApproveAdultFromSignup(PPAdultApprove.class),
	ApproveAdultFromAutologin(PPAdultApprove.class),
	OptionalInfo(PPOptionalInfo.class),
	Complete(PPMemberMergeOk.class),
	FirstPassword(PPFirstrunCheckPasswd.class),
	MemberMerge(PPMemberMerge.class),
	MergeConfirmFromMerge(PPMemberMergeConfirm.class);

	final Class<? extends Activity> screenClass;

	MembershipScreen(Class<? extends Activity> screenClass) {
		this.screenClass = screenClass;
	}
}
