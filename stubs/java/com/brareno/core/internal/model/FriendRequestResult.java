// Stand-in for the game platform's client library (com.brareno.core): what sending a friend request did.
package com.brareno.core.internal.model;

import java.io.Serializable;

public class FriendRequestResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private final boolean result;
	private final boolean autoAccept;

	public FriendRequestResult(boolean result, boolean autoAccept) {
		this.result = result;
		this.autoAccept = autoAccept;
	}

	/** The request was taken. */
	public boolean isResult() {
		return result;
	}

	/** The other member accepts every request, so both are friends already. */
	public boolean isAutoAccept() {
		return autoAccept;
	}
}
