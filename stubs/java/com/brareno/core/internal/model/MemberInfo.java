// Stand-in for the game platform's client library (com.brareno.core): another member's profile as others see it.
package com.brareno.core.internal.model;

import com.brareno.core.model.BasicMember;
import com.brareno.core.model.MemberAchvSummary;
import com.brareno.core.model.YN;

public class MemberInfo extends BasicMember {
	private static final long serialVersionUID = 1L;

	private final String feeling;
	private final String friendAcceptCd;
	private final MemberAchvSummary summary;
	private final YN friendYn;

	public MemberInfo(long memberId, String nickname, String profileImgUrl, String feeling, String friendAcceptCd, MemberAchvSummary summary, YN friendYn) {
		super(memberId, nickname, profileImgUrl);
		this.feeling = feeling;
		this.friendAcceptCd = friendAcceptCd;
		this.summary = summary;
		this.friendYn = friendYn;
	}

	public String getFeeling() {
		return feeling;
	}

	public String getFriendAcceptCd() {
		return friendAcceptCd;
	}

	/** Achievements summed over all apps. */
	public MemberAchvSummary getSummary() {
		return summary;
	}

	/** Whether the asking member and this one are friends. */
	public YN getFriendYn() {
		return friendYn;
	}
}
