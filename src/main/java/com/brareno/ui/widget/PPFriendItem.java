package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.model.Friend;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPUrlImage;

/**
 * Friend row: the profile image, the nickname, and when the friend last played.
 */
public class PPFriendItem implements PPCommonBaseItem {
	protected final Friend frnd;
	/**
	 * null when the friend's last access is not known.
	 */
	protected final String lastAccessStr;
	final PPImage icon;

	public PPFriendItem(Friend frnd, BitmapDrawable loadingBitmap, BitmapDrawable loadErrorBitmap) {
		this.frnd = frnd;
		this.icon = new PPUrlImage(loadingBitmap, loadErrorBitmap, frnd.getProfileImgUrl());
		this.lastAccessStr = frnd.getLastAccessDt() == null ? null : Utility.getLastPlayedTxt(frnd.getLastAccessDt());
	}

	public Friend getFrnd() {
		return frnd;
	}

	@Override
	public CharSequence getTopString() {
		return frnd.getNickname();
	}

	@Override
	public CharSequence getBottomString(Context context) {
		return lastAccessStr;
	}

	@Override
	public PPImage getIcon() {
		return icon;
	}
}
