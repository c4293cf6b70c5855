// Stand-in for the game platform's client library (com.brareno.core): a period of a leaderboard (all time, this week, today...).
package com.brareno.core.model;

import java.io.Serializable;

public class ScoreBoardEventPeriod implements Serializable {
	private static final long serialVersionUID = 1L;

	private final long periodSrl;
	private final String periodName;
	/** How far back the period reaches, in days; 0 for all time. */
	private final int days;
	private final boolean isDefault;

	public ScoreBoardEventPeriod(long periodSrl, String periodName, int days, boolean isDefault) {
		this.periodSrl = periodSrl;
		this.periodName = periodName;
		this.days = days;
		this.isDefault = isDefault;
	}

	public long getPeriodSrl() {
		return periodSrl;
	}

	public String getPeriodName() {
		return periodName;
	}

	public int getDays() {
		return days;
	}

	public boolean isDefault() {
		return isDefault;
	}
}
