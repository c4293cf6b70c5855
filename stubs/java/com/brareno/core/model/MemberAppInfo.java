// Stand-in for the game platform's client library (com.brareno.core): a member's standing in one app.
package com.brareno.core.model;

import java.io.Serializable;
import java.util.Date;

public class MemberAppInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final long appId;
	private final MemberAchvSummary achvSummary;
	private final MemberRankSummary rankSummary;
	private final Date lastLoginDt;

	public MemberAppInfo(long appId, MemberAchvSummary achvSummary, MemberRankSummary rankSummary, Date lastLoginDt) {
		this.appId = appId;
		this.achvSummary = achvSummary;
		this.rankSummary = rankSummary;
		this.lastLoginDt = lastLoginDt;
	}

	public long getAppId() {
		return appId;
	}

	public MemberAchvSummary getAchvSummary() {
		return achvSummary;
	}

	public MemberRankSummary getRankSummary() {
		return rankSummary;
	}

	public Date getLastLoginDt() {
		return lastLoginDt;
	}
}
