// Stand-in for the game platform's client library (com.brareno.core): the messages of one day.
package com.brareno.core.internal.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class DailyMessages implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Date date;
	private final List<Message> list;

	public DailyMessages(Date date, List<Message> list) {
		this.date = date;
		this.list = list;
	}

	public Date getDate() {
		return date;
	}

	public List<Message> getList() {
		return list;
	}
}
