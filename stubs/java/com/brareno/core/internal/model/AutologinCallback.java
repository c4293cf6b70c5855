// Stand-in for the game platform's client library (com.brareno.core): the outcomes of an automatic log-in.
package com.brareno.core.internal.model;

import com.brareno.core.model.Member;

public interface AutologinCallback {
	/** The member was found but must pass the adult check before playing. */
	void onAdultAuthRequired(Member user);

	void onFail(Throwable e);

	void onLoginSuccess(Member user);

	/** The device's guest account has to be merged into a registered one. */
	void onMemberMergeNeeded(String loginId, String email, String accessToken);

	/** The saved session no longer holds: the member must give the password again. */
	void onPasswdNeeded(String email, String viewId, String singleCode);
}
