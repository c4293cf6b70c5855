// Stand-in for the game platform's client library (com.brareno.core): the public face of a member.
package com.brareno.core.model;

import java.io.Serializable;

public class BasicMember implements Serializable {
	private static final long serialVersionUID = 1L;

	protected long memberId;
	protected String nickname;
	protected String profileImgUrl;

	public BasicMember() {
	}

	public BasicMember(long memberId, String nickname, String profileImgUrl) {
		this.memberId = memberId;
		this.nickname = nickname;
		this.profileImgUrl = profileImgUrl;
	}

	public long getMemberId() {
		return memberId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getProfileImgUrl() {
		return profileImgUrl;
	}
}
