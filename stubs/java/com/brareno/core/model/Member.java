// Stand-in for the game platform's client library (com.brareno.core): the signed-in member as the session knows it.
package com.brareno.core.model;

public class Member extends BasicMember {
	private static final long serialVersionUID = 1L;

	private String email;
	private String feeling;
	private YN anonymousYn = YN.N;
	private YN adultYn = YN.N;
	/** "AUTO" accepts every friend request at once, "MANUAL" keeps them for the member to answer. */
	private String friendAcceptCd = "MANUAL";

	public Member() {
	}

	public Member(long memberId, String nickname, String email, String profileImgUrl, String feeling, YN anonymousYn, YN adultYn, String friendAcceptCd) {
		super(memberId, nickname, profileImgUrl);
		this.email = email;
		this.feeling = feeling;
		this.anonymousYn = anonymousYn;
		this.adultYn = adultYn;
		this.friendAcceptCd = friendAcceptCd;
	}

	public String getEmail() {
		return email;
	}

	public String getFeeling() {
		return feeling;
	}

	public void setFeeling(String feeling) {
		this.feeling = feeling;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public YN getAnonymousYn() {
		return anonymousYn;
	}

	public YN getAdultYn() {
		return adultYn;
	}

	public String getFriendAcceptCd() {
		return friendAcceptCd;
	}

	public void setFriendAcceptCd(String friendAcceptCd) {
		this.friendAcceptCd = friendAcceptCd;
	}
}
