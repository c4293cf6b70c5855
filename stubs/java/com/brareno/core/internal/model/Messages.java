// Stand-in for the game platform's client library (com.brareno.core): a page of the thread with a friend, oldest first.
package com.brareno.core.internal.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Messages implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<DailyMessages> messages;
	private final Date before;
	private final String friendProfileImgUrl;

	public Messages(List<DailyMessages> messages, Date before, String friendProfileImgUrl) {
		this.messages = messages;
		this.before = before;
		this.friendProfileImgUrl = friendProfileImgUrl;
	}

	public List<DailyMessages> getMessages() {
		return messages;
	}

	/** The time to ask before for the older page, or null when there is none. */
	public Date getBefore() {
		return before;
	}

	public String getFriendProfileImgUrl() {
		return friendProfileImgUrl;
	}
}
