package com.brareno.ui.internal;

/**
 * SnsLoginListener with nothing to post and nothing to do on moving.
 */
public class SnsLoginAdapter implements SnsLoginListener {

	@Override
	public String getSnsPostContent() {
		return "";
	}

	@Override
	public void onMoveToFindScreen() {
	}

	@Override
	public void onMoveToPostScreen() {
	}
}
