/*
 * Lists incoming friend requests, each with deny and allow buttons. init builds the two-button
 * adapter, attaches an observer that toggles the empty message, loads the icons and calls
 * reloadData. reloadData fetches the first page, refills the adapter and installs a more-listener
 * that appends later pages. Each button marks its row busy and calls the matching PPCore method
 * with a ButtonCallbackAdapter, which removes the row on success or only clears the busy flag on
 * failure.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.FriendRequest;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.OnRowItemBtnClickListener;
import com.brareno.ui.widget.PPCommon2ButtonAdapter;
import com.brareno.ui.widget.PPCommonButtonItem;
import com.brareno.ui.widget.PPFriendRequestItem;
import com.brareno.ui.widget.RoundedRectListView;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.List;

public class PPFriendRequested extends PPTitleActivity {

	RoundedRectListView listView;
	PPCommon2ButtonAdapter<PPCommonButtonItem> adapter = null;
	BitmapDrawable loadingIcon;
	BitmapDrawable defaultIcon;

	@Override
	int getContentId() {
		return R.layout.pp_friends_requested;
	}

	@Override
	void init() {
		setTitle(getString(R.string.pp_request_friend));
		setResult(Activity.RESULT_OK);
		// The first label and listener deny and the second allow; arg is the row's item, cast to
		// PPFriendRequestItem for its member id.
		adapter = new PPCommon2ButtonAdapter<PPCommonButtonItem>(getApplicationContext(), getString(R.string.pp_deny), getString(R.string.pp_allow), new OnRowItemBtnClickListener() {
			public void onClick(View view, Object arg) {
				PPFriendRequestItem item = (PPFriendRequestItem) arg;
				item.setProcessing(true);
				adapter.notifyDataSetInvalidated();
				PPCore.getInstance().denyFriendRequest(new ButtonCallbackAdapter(item), item.getMemberId());
			}
		}, new OnRowItemBtnClickListener() {
			public void onClick(View view, Object arg) {
				PPFriendRequestItem item = (PPFriendRequestItem) arg;
				item.setProcessing(true);
				adapter.notifyDataSetInvalidated();
				PPCore.getInstance().acceptFriendRequest(new ButtonCallbackAdapter(item), item.getMemberId());
			}
		});

		listView = (RoundedRectListView) findViewById(R.id.friendlist);
		listView.setAdapter(adapter);
		adapter.setListViewHeightAutoChange(listView);
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// Runs after each data change, so removing the last request by deny or allow shows
				// the empty message.
				if (adapter.isEmpty()) {
					findViewById(R.id.pp_empty).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.pp_empty).setVisibility(View.GONE);
				}
			}
		});

		// Loaded before reloadData, because every row's PPUrlImage is built from these two
		// drawables.
		loadingIcon = Utility.getBitmapDrawable(R.drawable.pp_loading_icon_small, getResources());
		defaultIcon = Utility.getBitmapDrawable(R.drawable.pp_user_icon_small, getResources());

		reloadData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		setResult(Activity.RESULT_OK);
	}

	/**
	 * Shared by both buttons; it keeps the row it acts on, so callbacks that return out of order
	 * still update the right item.
	 */
	class ButtonCallbackAdapter extends ApiCallbackAdapter<Boolean> {
		private final PPFriendRequestItem item;

		ButtonCallbackAdapter(PPFriendRequestItem item) {
			this.item = item;
		}

		@Override
		public void onSuccess(Boolean result) {
			item.setProcessing(false);
			adapter.remove(item);
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onError(Throwable caught) {
			item.setProcessing(false);
			// Invalidating redraws the row without its processing state; the request stays listed.
			adapter.notifyDataSetInvalidated();
		}
	}

	@Override
	protected void reloadData() {
		showLoadingSplash();
		PPCore.getInstance().getFrndReqList(new ApiCallbackAdapter<PagingList<FriendRequest>>() {
			@Override
			public void onError(Throwable caught) {
				gotoError(caught);
			}

			@Override
			public void onSuccess(PagingList<FriendRequest> result) {
				// Clearing first keeps a reload from adding the first page twice.
				adapter.clear();
				for (FriendRequest item : result.getList()) {
					adapter.add(new PPFriendRequestItem(new PPUrlImage(loadingIcon, defaultIcon, item.getProfileImgUrl()), item, null));
				}
				adapter.setPagingParam(result.nextPageParam());
				adapter.setOnMoreListener(new OnMoreListener() {

					@Override
					public void onMore(PagingParam param) {
						PPCore.getInstance().getFrndReqList(adapter.new MoreApiCallback<FriendRequest>() {
							@Override
							public void addItem(List<FriendRequest> items) {
								for (FriendRequest item : items) {
									adapter.add(new PPFriendRequestItem(new PPUrlImage(loadingIcon, defaultIcon, item.getProfileImgUrl()), item, null));
								}
							}

						}, param);
					}
				});
				adapter.notifyDataSetChanged();

				stopLoadingSplash();
			}

		}, new PagingParam(0L));
	}
}
