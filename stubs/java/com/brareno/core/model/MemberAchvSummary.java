// Stand-in for the game platform's client library (com.brareno.core): how far a member got with an app's achievements.
package com.brareno.core.model;

import java.io.Serializable;

public class MemberAchvSummary implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int achievedCount;
	private final int totalCount;
	private final int earnedPoint;
	private final int totalPoint;

	public MemberAchvSummary() {
		this(0, 0, 0, 0);
	}

	public MemberAchvSummary(int achievedCount, int totalCount, int earnedPoint, int totalPoint) {
		this.achievedCount = achievedCount;
		this.totalCount = totalCount;
		this.earnedPoint = earnedPoint;
		this.totalPoint = totalPoint;
	}

	public int getAchievedCount() {
		return achievedCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getEarnedPoint() {
		return earnedPoint;
	}

	public int getTotalPoint() {
		return totalPoint;
	}
}
