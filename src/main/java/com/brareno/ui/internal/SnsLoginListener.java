package com.brareno.ui.internal;

/**
 * Told by the SNS screens: the text to post, and that a friend-finding or posting screen opened.
 */
public interface SnsLoginListener {
	String getSnsPostContent();

	void onMoveToFindScreen();
}
