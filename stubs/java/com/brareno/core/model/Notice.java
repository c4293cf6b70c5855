// Stand-in for the game platform's client library (com.brareno.core): a notice the operator posted for an app.
package com.brareno.core.model;

import java.io.Serializable;
import java.util.Date;

public class Notice implements Serializable {
	private static final long serialVersionUID = 1L;

	private final long noticeSrl;
	private final String title;
	private final String content;
	private final String url;
	private final Date regDt;

	public Notice(long noticeSrl, String title, String content, String url, Date regDt) {
		this.noticeSrl = noticeSrl;
		this.title = title;
		this.content = content;
		this.url = url;
		this.regDt = regDt;
	}

	public long getNoticeSrl() {
		return noticeSrl;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}

	public Date getRegDt() {
		return regDt;
	}
}
