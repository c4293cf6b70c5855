// Stand-in for the game platform's client library (com.brareno.core): one view of a leaderboard: a page of rankers and the member's own place.
package com.brareno.core.model;

import java.io.Serializable;

public class Scores implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Leaderboard board;
	private final PagingList<Ranker> rankers;
	private final long myRanking;
	private final long myScore;
	private final long periodSrl;
	private final String countyName;

	public Scores(Leaderboard board, PagingList<Ranker> rankers, long myRanking, long myScore, long periodSrl, String countyName) {
		this.board = board;
		this.rankers = rankers;
		this.myRanking = myRanking;
		this.myScore = myScore;
		this.periodSrl = periodSrl;
		this.countyName = countyName;
	}

	public Leaderboard getBoard() {
		return board;
	}

	public PagingList<Ranker> getRankers() {
		return rankers;
	}

	/** 0 when the member has no score in this view. */
	public long getMyRanking() {
		return myRanking;
	}

	public long getMyScore() {
		return myScore;
	}

	public long getPeriodSrl() {
		return periodSrl;
	}

	public String getCountyName() {
		return countyName;
	}

	public String getUnit() {
		return board.getUnit();
	}
}
