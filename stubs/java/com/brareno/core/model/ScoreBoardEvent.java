// Stand-in for the game platform's client library (com.brareno.core): a run of a leaderboard, with its dates and periods.
package com.brareno.core.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ScoreBoardEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String startDate;
	private final String endDate;
	private final List<ScoreBoardEventPeriod> period;

	/** Dates as yyyy-MM-dd; a null date leaves that end open. */
	public ScoreBoardEvent(String startDate, String endDate, List<ScoreBoardEventPeriod> period) {
		this.startDate = startDate;
		this.endDate = endDate;
		this.period = period;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public List<ScoreBoardEventPeriod> getPeriod() {
		return period;
	}

	/** True when the day of the given time falls between the start and end dates. */
	public boolean isActive(Date now) {
		String day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(now);
		return (startDate == null || startDate.compareTo(day) <= 0) && (endDate == null || endDate.compareTo(day) >= 0);
	}
}
