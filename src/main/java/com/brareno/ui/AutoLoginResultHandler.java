package com.brareno.ui;

/**
 * Told by PP.handleAutoLoginResult how the last autoLogin() ended. For the adult check, the
 * password and the merge, the log-in screens open right after.
 */
public interface AutoLoginResultHandler {
	void onAdultAuthenticationRequired();

	void onPasswordInputRequired();

	void onError(Throwable e);

	void onMemberMergeRequired();

	void onAutoLoginNotTried();

	void onSuccess();

	void onAutoLoginNotFinished();
}
