// Stand-in for the game platform's client library (com.brareno.core): a message between two friends.
package com.brareno.core.internal.model;

import java.io.Serializable;
import java.util.Date;

public class Message implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String messageContent;
	private final Date crtDt;
	/** True when the viewing member received it, false when they sent it. */
	private final boolean receive;
	/** The app it was sent from, or null. */
	private final String appTitle;

	public Message(String messageContent, Date crtDt, boolean receive, String appTitle) {
		this.messageContent = messageContent;
		this.crtDt = crtDt;
		this.receive = receive;
		this.appTitle = appTitle;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public Date getCrtDt() {
		return crtDt;
	}

	public boolean isReceive() {
		return receive;
	}

	public String getAppTitle() {
		return appTitle;
	}
}
