// Stand-in for the game platform's client library (com.brareno.core): which leaderboard view to fetch: app, board, period, area.
package com.brareno.core.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LeaderboardParam implements Serializable {
	private static final long serialVersionUID = 1L;

	private long appId;
	private long boardSrl;
	/** -1: the board's default period. */
	private long periodSrl = -1;
	/** -1: no county; 0: everywhere. */
	private long county = -1;
	private String addr;

	public long getAppId() {
		return appId;
	}

	public void setAppId(long appId) {
		this.appId = appId;
	}

	public long getBoardSrl() {
		return boardSrl;
	}

	public void setBoardSrl(long boardSrl) {
		this.boardSrl = boardSrl;
	}

	public long getPeriodSrl() {
		return periodSrl;
	}

	public void setPeriodSrl(long periodSrl) {
		this.periodSrl = periodSrl;
	}

	public long getCounty() {
		return county;
	}

	public void setCounty(long county) {
		this.county = county;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public Map<String, Object> toMap() {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("app_id", appId);
		m.put("board_srl", boardSrl);
		if (periodSrl >= 0) {
			m.put("period_srl", periodSrl);
		}
		if (county >= 0) {
			m.put("county", county);
		}
		if (addr != null) {
			m.put("addr", addr);
		}
		return m;
	}

	/** The reverse of toMap. */
	public static LeaderboardParam fromMap(Map<String, Object> m) {
		LeaderboardParam p = new LeaderboardParam();
		p.appId = longOf(m.get("app_id"), 0);
		p.boardSrl = longOf(m.get("board_srl"), 0);
		p.periodSrl = longOf(m.get("period_srl"), -1);
		p.county = longOf(m.get("county"), -1);
		p.addr = m.get("addr") == null ? null : m.get("addr").toString();
		return p;
	}

	static long longOf(Object o, long dflt) {
		return o == null ? dflt : Long.parseLong(o.toString());
	}
}
