// Stand-in for the game platform's client library (com.brareno.core): how often a quest can be done again.
package com.brareno.core.model;

public enum QuestRepeatType {
	NONE, DAILY, WEEKLY
}
