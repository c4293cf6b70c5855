/*
 * Lists the leaf leaderboard menus of one app and opens the one tapped. init reads the app id,
 * builds the adapter and click handler, then loads. reloadData fetches the menu list in one
 * composite GET. On success it refills the adapter; on failure it opens the error screen. Each
 * opened board receives the app id, its menu item and this screen's white-label flag.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.PPCommonBaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * The leaderboards of an app (APP_ID); a tap opens that board in PPLeaderBoard.
 */
public class PPLeaderBoardList extends PPWhiteLabelSupportingActivity {
	long appId;
	PPCommonBaseAdapter<LeaderboardMenu> adapter;

	@Override
	int getContentId() {
		return R.layout.pp_leader_board_main;
	}

	@Override
	void init() {
		setTitle(getString(R.string.pp_leaderboard));
		// Without an APP_ID extra the id configured for the platform is used.
		appId = getIntent().getLongExtra(UIHelper.BUNDLE_KEY_APP_ID, PPCore.getInstance().getConfig().appId);

		ListView list = (ListView) findViewById(R.id.boardlist);
		adapter = new PPCommonBaseAdapter<LeaderboardMenu>(getApplicationContext(), R.layout.pp_row_label) {
			@Override
			protected void setItemContent(int position, View view, LeaderboardMenu menu) {
				((TextView) view.findViewById(R.id.pp_row_label)).setText(menu.getMenuName());
			}
		};
		list.setAdapter(adapter);
		adapter.setListViewHeightAutoChange(list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PPLeaderBoardList.this, PPLeaderBoard.class);
				intent.putExtra(UIHelper.BUNDLE_KEY_APP_ID, appId);
				// The adapter holds only leaf menus, so the tapped position indexes the same list
				// the rows show.
				intent.putExtra(UIHelper.BUNDLE_KEY_BOARD, adapter.getItem(position));
				// Passing the flag on keeps the board in the same white-label mode as this list.
				intent.putExtra(UIHelper.BUNDLE_KEY_WHITELABEL, isWhiteLabel);
				startActivityForResult(intent, UIHelper.REQ_CODE_NORM);
			}
		});
		reloadData();
	}

	@Override
	protected void reloadData() {
		// The splash covers the list until onSuccess stops it; on failure gotoError hides it and
		// opens the error screen.
		showLoadingSplash();
		CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.GET);
		// The "menus" key is how onSuccess finds this item's response in the result map.
		req.addReqItem(new CompositeReqItem("menus", RequestFactory.APP_LB_LIST, Util.newMap("app_id", appId)));
		PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {
			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Map<String, CompositeRespItem> result) {
				// Clearing first makes a reload replace the rows instead of appending to them.
				adapter.clear();
				// Only the leaves are boards; the other entries group them.
				for (LeaderboardMenu menu : (List<LeaderboardMenu>) result.get("menus").getResultObject()) {
					if (menu.isLeaf()) {
						adapter.add(menu);
					}
				}
				// Rows are redrawn once, after all leaves are added, and only then is the splash
				// removed.
				adapter.notifyDataSetChanged();
				stopLoadingSplash();
			}
		}, req, null);
	}

	/**
	 * Opened by the game (PP.openLeaderboard) it is the first platform screen.
	 */
	@Override
	boolean isTopOfWhiteLabeling() {
		// True only when the screen was opened with the WHITELABEL extra. Closing it then reports
		// the platform UI gone to the delegate.
		return isWhiteLabel;
	}

	@Override
	PPDelegate.UIType getWhiteLabelType() {
		return PPDelegate.UIType.LEADERBOARD;
	}
}
