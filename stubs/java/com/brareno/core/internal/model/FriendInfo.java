// Stand-in for the game platform's client library (com.brareno.core): a friend's profile and achievements.
package com.brareno.core.internal.model;

import com.brareno.core.model.Friend;
import com.brareno.core.model.MemberAchvSummary;

import java.io.Serializable;

public class FriendInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Friend friend;
	private final MemberAchvSummary achv;

	public FriendInfo(Friend friend, MemberAchvSummary achv) {
		this.friend = friend;
		this.achv = achv;
	}

	public Friend getFriend() {
		return friend;
	}

	/** Summed over all apps. */
	public MemberAchvSummary getAchv() {
		return achv;
	}
}
