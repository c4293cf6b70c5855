// Stand-in for the game platform's client library (com.brareno.core): the listener PPCore tells of session changes.
package com.brareno.core;

import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;

public interface PPStatusListener {
	void onLogout();

	void onMemberInfoChanged(Member member);

	void onSnsConnectStatusChanged(SnsService service, boolean connected);
}
