package com.brareno.ui.widget;

import android.content.Context;
import android.view.View;

import com.brareno.core.model.BasicMember;
import com.brareno.ui.widget.image.PPImage;

/**
 * Row of a member with a friend-request button. The item itself is the button's tag, so the
 * listener finds the member from the clicked button.
 */
public class PPFriendRequestItem implements PPCommonButtonItem {
	final PPImage icon;
	final BasicMember member;
	final View.OnClickListener listener;
	boolean processing = false;

	public PPFriendRequestItem(PPImage icon, BasicMember member, View.OnClickListener listener) {
		this.icon = icon;
		this.member = member;
		this.listener = listener;
	}

	public long getMemberId() {
		return member.getMemberId();
	}

	@Override
	public CharSequence getTopString() {
		return member.getNickname();
	}

	@Override
	public CharSequence getBottomString(Context context) {
		return null;
	}

	@Override
	public PPImage getIcon() {
		return icon;
	}

	@Override
	public View.OnClickListener getButtonClickListener() {
		return listener;
	}

	@Override
	public Object getButtonTagInfo() {
		return this;
	}

	@Override
	public int getItemId() {
		return (int) member.getMemberId();
	}

	@Override
	public boolean isProcessing() {
		return processing;
	}

	@Override
	public void setProcessing(boolean process) {
		this.processing = process;
	}
}
