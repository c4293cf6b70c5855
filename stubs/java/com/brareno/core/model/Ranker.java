// Stand-in for the game platform's client library (com.brareno.core): a member's place on a leaderboard.
package com.brareno.core.model;

public class Ranker extends BasicMember {
	private static final long serialVersionUID = 1L;

	private final long ranking;
	private final long score;
	private final YN friendYn;

	public Ranker(long memberId, String nickname, String profileImgUrl, long ranking, long score, YN friendYn) {
		super(memberId, nickname, profileImgUrl);
		this.ranking = ranking;
		this.score = score;
		this.friendYn = friendYn;
	}

	public long getRanking() {
		return ranking;
	}

	public long getScore() {
		return score;
	}

	public YN getFriendYn() {
		return friendYn;
	}
}
