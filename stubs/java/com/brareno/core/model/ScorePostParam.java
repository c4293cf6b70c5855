// Stand-in for the game platform's client library (com.brareno.core): a score to post on a leaderboard.
package com.brareno.core.model;

public class ScorePostParam {
	public final long boardSrl;
	public final long score;

	public ScorePostParam(long boardSrl, long score) {
		this.boardSrl = boardSrl;
		this.score = score;
	}
}
