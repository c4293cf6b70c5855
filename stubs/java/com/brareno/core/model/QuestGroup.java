// Stand-in for the game platform's client library (com.brareno.core): a group of quests of an app.
package com.brareno.core.model;

import java.io.Serializable;

public class QuestGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	private final long questGroupId;
	private final String title;

	public QuestGroup(long questGroupId, String title) {
		this.questGroupId = questGroupId;
		this.title = title;
	}

	public long getQuestGroupId() {
		return questGroupId;
	}

	public String getTitle() {
		return title;
	}
}
