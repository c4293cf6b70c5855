package com.brareno.ui.internal;

/**
 * Told by the SNS screens: the text to post, and that a friend-finding or a posting screen opened.
 */
public interface SnsLoginListener {
	String getSnsPostContent();

	void onMoveToFindScreen();

	void onMoveToPostScreen();
}
