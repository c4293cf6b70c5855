// Stand-in for the game platform's client library (com.brareno.core): a quest of an app and the member's progress in it.
package com.brareno.core.model;

import java.io.Serializable;

public class Quest implements Serializable {
	private static final long serialVersionUID = 1L;

	private final long questId;
	private final long questGroupId;
	private final String title;
	private final QuestRepeatType repeatType;
	private final QuestCompleteType completeType;
	private final long goalCount;
	private final long achieveCount;
	private final YN completeYn;

	public Quest(long questId, long questGroupId, String title, QuestRepeatType repeatType, QuestCompleteType completeType, long goalCount,
			long achieveCount, YN completeYn) {
		this.questId = questId;
		this.questGroupId = questGroupId;
		this.title = title;
		this.repeatType = repeatType;
		this.completeType = completeType;
		this.goalCount = goalCount;
		this.achieveCount = achieveCount;
		this.completeYn = completeYn;
	}

	public long getQuestGroupId() {
		return questGroupId;
	}

	public String getTitle() {
		return title;
	}

	public YN getCompleteYn() {
		return completeYn;
	}
}
