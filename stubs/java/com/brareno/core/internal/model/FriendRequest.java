// Stand-in for the game platform's client library (com.brareno.core): a friend request the member received.
package com.brareno.core.internal.model;

import com.brareno.core.model.BasicMember;

import java.util.Date;

public class FriendRequest extends BasicMember {
	private static final long serialVersionUID = 1L;

	private final Date crtDt;

	public FriendRequest(long memberId, String nickname, String profileImgUrl, Date crtDt) {
		super(memberId, nickname, profileImgUrl);
		this.crtDt = crtDt;
	}

	public Date getCrtDt() {
		return crtDt;
	}
}
