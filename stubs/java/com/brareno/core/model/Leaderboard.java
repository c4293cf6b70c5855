// Stand-in for the game platform's client library (com.brareno.core): a leaderboard of an app.
package com.brareno.core.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Leaderboard implements Serializable {
	private static final long serialVersionUID = 1L;

	/** A board shown as a tab beside the others of its family. */
	public static class FamilyBoard implements Serializable {
		private static final long serialVersionUID = 1L;

		private final long boardSrl;
		private final String boardName;

		public FamilyBoard(long boardSrl, String boardName) {
			this.boardSrl = boardSrl;
			this.boardName = boardName;
		}

		public long getBoardSrl() {
			return boardSrl;
		}

		public String getBoardName() {
			return boardName;
		}
	}

	private final long boardSrl;
	private final String name;
	private final String unit;
	private final YN useGeoYn;
	private final List<FamilyBoard> families;
	private final List<ScoreBoardEvent> events;
	/** Events that run for a limited time; the first one running now is the active event. */
	private final List<ScoreBoardEvent> specialEvents;

	public Leaderboard(long boardSrl, String name, String unit, YN useGeoYn, List<FamilyBoard> families, List<ScoreBoardEvent> events,
			List<ScoreBoardEvent> specialEvents) {
		this.boardSrl = boardSrl;
		this.name = name;
		this.unit = unit;
		this.useGeoYn = useGeoYn;
		this.families = families;
		this.events = events;
		this.specialEvents = specialEvents;
	}

	public long getBoardSrl() {
		return boardSrl;
	}

	public String getName() {
		return name;
	}

	public String getUnit() {
		return unit;
	}

	public YN getUseGeoYn() {
		return useGeoYn;
	}

	public List<FamilyBoard> getFamilies() {
		return families;
	}

	public List<ScoreBoardEvent> getEvents() {
		return events;
	}

	public ScoreBoardEvent getActiveEvent() {
		if (specialEvents != null) {
			Date now = new Date();
			for (ScoreBoardEvent e : specialEvents) {
				if (e.isActive(now)) {
					return e;
				}
			}
		}
		return null;
	}
}
