// Stand-in for the game platform's client library (com.brareno.core): how a quest is completed.
package com.brareno.core.model;

public enum QuestCompleteType {
	/** Done at the first report. */
	ONCE,
	/** Done when the reported counts reach the goal. */
	COUNT
}
