// Stand-in for the game platform's client library (com.brareno.core): a member's place on an app's default leaderboard.
package com.brareno.core.model;

import java.io.Serializable;

public class MemberRankSummary implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int globalRank;
	private final int globalTotal;
	private final int friendRank;
	private final int friendTotal;

	/** A rank of 0 means no score yet. */
	public MemberRankSummary(int globalRank, int globalTotal, int friendRank, int friendTotal) {
		this.globalRank = globalRank;
		this.globalTotal = globalTotal;
		this.friendRank = friendRank;
		this.friendTotal = friendTotal;
	}

	public int getGlobalRank() {
		return globalRank;
	}

	public int getGlobalTotal() {
		return globalTotal;
	}

	public int getFriendRank() {
		return friendRank;
	}

	public int getFriendTotal() {
		return friendTotal;
	}
}
