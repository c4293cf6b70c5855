/*
 * Lists members who can be sent a friend request, one button row per member. Rows are added from
 * member models after skipping the signed-in member. A tap on a row's button marks its item as
 * processing, sends the request and redraws the list. On success the item is removed, and on error
 * it is reset so the button can be used again.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.BasicMember;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.widget.image.PPUrlImage;

public class PPFriendRequestAdapter extends PPCommonButtonAdapter<PPFriendRequestItem> {
	BitmapDrawable loadingImg;
	BitmapDrawable defaultImg;
	/**
	 * Zero means the signed-in member id has not been fetched yet, and it is looked up on the
	 * first add.
	 */
	long my_id = 0;
	View.OnClickListener btnListener;

	public PPFriendRequestAdapter(Context context) {
		super(context, context.getString(R.string.pp_request_friend_btn));
		loadingImg = new BitmapDrawable(
				BitmapFactory.decodeResource(context.getResources(), R.drawable.pp_loading_icon_small));
		defaultImg = new BitmapDrawable(
				BitmapFactory.decodeResource(context.getResources(), R.drawable.pp_user_icon_small));
		// This stops each add from refreshing the list, so callers must call notifyDataSetChanged
		// after a batch.
		setNotifyOnChange(false);

		this.btnListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button's tag is expected to be the PPFriendRequestItem for its row, and the
				// cast fails otherwise.
				final PPFriendRequestItem item = (PPFriendRequestItem) v.getTag();
				item.setProcessing(true);
				notifyDataSetInvalidated();
				PPCore.getInstance().sendFriendRequest(new ApiCallbackAdapter<Boolean>() {
					@Override
					public void onError(Throwable e) {
						onBtnError(item, e);
					}

					@Override
					public void onSuccess(Boolean result) {
						onBtnSuccess(item);
					}
				}, item.getMemberId());
			}
		};
	}

	public void add(BasicMember member) {
		if (my_id == 0) {
			my_id = PPImpl.getInstance().getMemberInfo().getMemberId();
		}
		// Skips the signed-in member, so nobody gets a request button for themselves.
		if (member.getMemberId() != my_id) {
			add(new PPFriendRequestItem(new PPUrlImage(loadingImg, defaultImg, member.getProfileImgUrl()), member,
					btnListener));
		}
	}

	public void onBtnError(PPFriendRequestItem item, Throwable e) {
		item.setProcessing(false);
		notifyDataSetInvalidated();
	}

	/**
	 * Processing is cleared before removal, so the item object is left in a consistent state even
	 * though it leaves the list.
	 */
	public void onBtnSuccess(PPFriendRequestItem item) {
		item.setProcessing(false);
		this.remove(item);
		notifyDataSetChanged();
	}
	
}
