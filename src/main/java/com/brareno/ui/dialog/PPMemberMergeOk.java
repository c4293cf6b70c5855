/*
 * Shows the closing screen of a member merge. onCreate takes the merged app list from
 * DialogHelper. When there is none, it only reshapes the button bar and padding. Otherwise it
 * shows a count-based message, the email from the bundle and a non-clickable list of the games.
 * The complete button hands the login member to DialogHelper.quitLogin. finish() takes the
 * registered login callback, sets RESULT_OK, closes the activity, reports success to that callback
 * and clears DialogHelper's bundle map. The find-friend button and the SNS callback both lead back
 * here, with the callback calling finish().
 */
package com.brareno.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.model.Member;
import com.brareno.ui.R;
import com.brareno.ui.internal.SnsLoginAdapter;
import com.brareno.ui.internal.SnsLoginHelper;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonAdapter;
import com.brareno.ui.widget.PPGameAdapter;
import com.brareno.ui.widget.PPGameItem;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.ArrayList;

public class PPMemberMergeOk extends PPLoginDialog {

	RoundedRectListView gameList;
	PPCommonAdapter<PPGameItem> gameAdapter;

	TextView text1;
	TextView text2;
	TextView text3;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The SNS helper gets the first chance at every result, and the superclass sees the result
		// only when the helper returns false.
		if (!SnsLoginHelper.handleActivityResult(requestCode, resultCode, data, this, snsLoginCb))
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Shared by onActivityResult and the find-friend dialog, so leaving for the find screen from
	 * either path closes this screen through finish().
	 */
	SnsLoginAdapter snsLoginCb = new SnsLoginAdapter() {

		@Override
		public void onMoveToFindScreen() {
			finish();
		}
	};

	private void setListener() {
		Button findBtn = (Button) findViewById(R.id.pp_diag_signup_ok_find_frnd);
		// When the opener is PPMemberMergeControlActivity, the find-friend button is removed, so
		// no click listener is attached.
		if (getOpener().equals(PPMemberMergeControlActivity.class.getName())) findBtn.setVisibility(View.GONE);
		else {
			findBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showDialog(DIAG_FIND_FRIEND);
				}
			});
		}
		// complete button
		Button completeBtn = (Button) findViewById(R.id.pp_diag_signup_ok_complete);
		// complete
		completeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The false flag and the current login member are passed as they stand to
				// DialogHelper.quitLogin.
				DialogHelper.quitLogin(PPMemberMergeOk.this, false, PPCore.getInstance().getLoginMember());
			}
		});

	}

	@Override
	public void finish() {
		// The callback is unregistered as it is read, so it is notified at most once, and a null
		// result skips the notification.
		ApiCallback<Member> loginCb = DialogHelper.unregisterLoginCb();
		setResult(Activity.RESULT_OK);
		super.finish();
		if (loginCb != null) {
			// The callback runs after super.finish() and receives whatever login member PPCore
			// holds at that moment.
			loginCb.onSuccess(PPCore.getInstance().getLoginMember());
		}
		/** static변수를 날린다 */
		DialogHelper.clearBundleMap();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/** 객체 할당 */
		text1 = (TextView) findViewById(R.id.pp_merge_member_text);
		text2 = (TextView) findViewById(R.id.pp_merge_member_text2);
		text3 = (TextView) findViewById(R.id.pp_merge_member_text3);
		gameList = (RoundedRectListView) findViewById(R.id.pp_merge_member_games);
		setListener();

		View content = findViewById(R.id.pp_diag_content);

		ArrayList<App> apps = DialogHelper.unregisterMergedApps();

		if (apps == null) {
			// Android can replace a view's padding with the drawable's own padding when a
			// background is set, so the bottom padding is saved first and restored afterwards.
			int btnPaddingBottom = btnLayout.getPaddingBottom();
			btnLayout.setBackgroundResource(R.drawable.pp_diag_bottom_bg_3);
			btnLayout.setPadding(btnLayout.getPaddingLeft(), btnLayout.getPaddingTop(), btnLayout.getPaddingRight(), btnPaddingBottom);
			// With no merged apps, the content area loses its top and bottom padding and the game
			// views stay in their layout default state.
			content.setPadding(content.getPaddingLeft(), 0, content.getPaddingRight(), 0);
			return;
		}

		// The email comes from the bundle under the key EMAIL and is shown in text3, with text1
		// hidden.
		String email = this.getBundle().getString("EMAIL");
		text1.setVisibility(View.GONE);
		/** 합쳐진 게임들의 정보를 보여준다 */
		String str = getApplicationContext().getResources().getQuantityString(R.plurals.pp_merge_member, Utility.getPPQuantity(apps.size()));

		text2.setText(str);
		// The plural form is chosen from apps.size(), and the same count is then applied to text2
		// as a format argument, so three apps yield the plural string filled with 3.
		Utility.applyFormatArg(text2, apps.size());

		text2.setVisibility(View.VISIBLE);
		text3.setVisibility(View.VISIBLE);
		gameList.setVisibility(View.VISIBLE);
		text3.setText(email);

		gameAdapter = new PPGameAdapter(getApplicationContext()) {
			@Override
			protected boolean showArrow() {
				return false;
			}
		};
		// The adapter is linked to the list for height handling before it is set as the list's
		// adapter.
		gameAdapter.setListViewHeightAutoChange(gameList);
		gameList.setAdapter(gameAdapter);
		// listView클릭으로 인한 onItemSelected가 호출되는 부분 막기 위해
		gameList.setChoiceMode(ListView.CHOICE_MODE_NONE);
		gameList.setClickable(false);
		gameList.setFocusable(false);

		BitmapDrawable loadingImg = Utility.getBitmapDrawable(R.drawable.pp_loading_icon_game, getResources());
		for (App app : apps) {
			// Every item shares one loading placeholder drawable and uses the small profile image
			// size in pixels.
			PPGameItem item = new PPGameItem(app, loadingImg, getResources().getDimensionPixelSize(R.dimen.pp_img_profile_small));
			gameAdapter.add(item);
		}
		// The adapter is notified once, after all items have been added.
		gameAdapter.notifyDataSetChanged();

		// Only the top padding is removed here, and the bottom padding is kept because the button
		// bar was left unchanged.
		content.setPadding(content.getPaddingLeft(), 0, content.getPaddingRight(), content.getPaddingBottom());
	}

	/**
	 * The back key does nothing, so the screen closes only through the buttons or the SNS
	 * callback.
	 */
	@Override
	public void onBackPressed() {
		// disable
	}

	@Override
	String getDiagTitle() {
		return getString(R.string.pp_signup_ok_title);
	}

	@Override
	int getButtonId() {
		return R.layout.pp_diag_signup_ok_btn;
	}

	@Override
	int getContentId() {
		return R.layout.pp_diag_member_merge_ok;
	}

	/* find friend */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIAG_FIND_FRIEND:
				// Only DIAG_FIND_FRIEND builds a dialog, and any other id returns null.
				return UIHelper.findFriend(this, snsLoginCb);
			default:
				return null;
		}
	}

	/**
	 * This is the id that the find-friend button passes to showDialog.
	 */
	private final int DIAG_FIND_FRIEND = 1;
}
