// Stand-in for the game platform's client library (com.brareno.core): a friend of the member, with what they played last.
package com.brareno.core.model;

import java.util.Date;

public class Friend extends BasicMember {
	private static final long serialVersionUID = 1L;

	/** How members are searched: by nickname, by e-mail, or both. */
	public enum SearchMembersOption {
		NICKNAME("nickname"), EMAIL("email"), ALL("all");

		public final String option;

		SearchMembersOption(String option) {
			this.option = option;
		}
	}

	private String feeling;
	private String recentAppTitle;
	private Date lastAccessDt;
	/** In the list of message threads: the last message's time, and whether unread ones wait. */
	private Date lastMsgDt;
	private YN newMsgYn = YN.N;

	public Friend() {
	}

	public Friend(long memberId, String nickname, String profileImgUrl, String feeling, String recentAppTitle, Date lastAccessDt) {
		super(memberId, nickname, profileImgUrl);
		this.feeling = feeling;
		this.recentAppTitle = recentAppTitle;
		this.lastAccessDt = lastAccessDt;
	}

	public String getFeeling() {
		return feeling;
	}

	public String getRecentAppTitle() {
		return recentAppTitle;
	}

	public Date getLastAccessDt() {
		return lastAccessDt;
	}

	public Date getLastMsgDt() {
		return lastMsgDt;
	}

	public void setLastMsgDt(Date lastMsgDt) {
		this.lastMsgDt = lastMsgDt;
	}

	public YN getNewMsgYn() {
		return newMsgYn;
	}

	public void setNewMsgYn(YN newMsgYn) {
		this.newMsgYn = newMsgYn;
	}
}
