// Stand-in for the game platform's client library (com.brareno.core): what posting a score did.
package com.brareno.core.model;

import java.io.Serializable;

public class ScorePostResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private final long boardSrl;
	private final long score;
	private final long bestScore;
	private final long ranking;
	private final boolean newRecord;

	public ScorePostResult(long boardSrl, long score, long bestScore, long ranking, boolean newRecord) {
		this.boardSrl = boardSrl;
		this.score = score;
		this.bestScore = bestScore;
		this.ranking = ranking;
		this.newRecord = newRecord;
	}

	public long getBoardSrl() {
		return boardSrl;
	}

	public long getScore() {
		return score;
	}

	/** The member's best score on the board, this one included. */
	public long getBestScore() {
		return bestScore;
	}

	/** The member's global rank on the board after the post. */
	public long getRanking() {
		return ranking;
	}
}
