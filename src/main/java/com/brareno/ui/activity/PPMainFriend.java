/*
 * Shows the friend-related counts and sends taps to the friends screens. init wires three rows to
 * their screens and the search row to a dialog, then loads. reloadData asks for requests, the
 * message count and friends in one composite GET, and writes each count into its row through
 * Utility.applyFormatArg. The SnsLoginAdapter is shared by the find-friend dialog and
 * onActivityResult. There SnsLoginHelper sees every result first, before a normal return reloads
 * the counts and broadcasts a badge update.
 */
package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.R;
import com.brareno.ui.internal.SnsLoginAdapter;
import com.brareno.ui.internal.SnsLoginHelper;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.util.Map;

/**
 * The dashboard's friends tab: friend requests, messages and friends, each with its count, and
 * the friend search.
 */
public class PPMainFriend extends PPMainActivity {

	/**
	 * The same instance goes to the find-friend dialog and to SnsLoginHelper.handleActivityResult.
	 */
	SnsLoginAdapter snsLoginAdapter = new SnsLoginAdapter();

	@Override
	int getContentId() {
		return R.layout.pp_main_friend;
	}

	private void openOnClick(int viewId, final Class<?> screen) {
		findViewById(viewId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(PPMainFriend.this, screen), UIHelper.REQ_CODE_NORM);
			}
		});
	}

	@Override
	void init() {
		openOnClick(R.id.pp_main_friend_requests, PPFriendRequested.class);
		openOnClick(R.id.pp_main_friend_messages, PPMessageMain.class);
		openOnClick(R.id.pp_main_friend_friends, PPFriendsFriends.class);
		findViewById(R.id.pp_main_friend_find).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Android's managed dialogs call onCreateDialog only the first time for this id
				// and reuse the dialog afterwards.
				showDialog(UIHelper.DIAG_FIND_FRIEND);
			}
		});
		reloadData();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == UIHelper.DIAG_FIND_FRIEND) {
			return UIHelper.findFriend(this, snsLoginAdapter);
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result SnsLoginHelper handled stops here. Otherwise only returns from screens opened
		// by openOnClick, which use REQ_CODE_NORM, reload.
		if (!SnsLoginHelper.handleActivityResult(requestCode, resultCode, data, this, snsLoginAdapter)
				&& requestCode == UIHelper.REQ_CODE_NORM) {
			// Requests answered or messages read: the counts and the dashboard's badge change.
			reloadData();
			sendBroadcast(new Intent(UIHelper.BROADCAST_BADGE_UPDATE));
		}
	}

	@Override
	protected void reloadData() {
		// getAndSet returns the previous value, so a call made while a load runs sends no second
		// request. The flag is cleared by initFinished through stopLoadingSplash, or by gotoError.
		if (isLoadingData.getAndSet(true)) {
			return;
		}
		showLoadingSplash();

		CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.GET);
		// The three keys are the names onSuccess looks up in the result map.
		req.addReqItem(new CompositeReqItem("requests", RequestFactory.FRND_REQUEST_LIST, new PagingParam(0L, 0L).toMap()));
		req.addReqItem(new CompositeReqItem("messages", RequestFactory.MSG_COUNT, Util.newMap("friend_id", "@all")));
		req.addReqItem(new CompositeReqItem("friends", RequestFactory.FRNDS, new PagingParam(0L, 0L).toMap()));
		PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {
			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}

			@Override
			public void onSuccess(Map<String, CompositeRespItem> result) {
				// Only the list totals are read. Each row's text is formatted with its count as
				// the argument, the message row with the raw MSG_COUNT result.
				Utility.applyFormatArg((TextView) findViewById(R.id.pp_main_friend_requests),
						((PagingList<?>) result.get("requests").getResultObject()).getTotal());
				Utility.applyFormatArg((TextView) findViewById(R.id.pp_main_friend_messages),
						result.get("messages").getResultObject());
				Utility.applyFormatArg((TextView) findViewById(R.id.pp_main_friend_friends),
						((PagingList<?>) result.get("friends").getResultObject()).getTotal());
				// Stops the splash and clears isLoadingData, so the next reloadData can run.
				initFinished();
			}
		}, req, null);
	}
}
