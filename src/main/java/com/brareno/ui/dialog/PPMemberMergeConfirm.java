/*
 * A confirmation dialog for a member merge: it shows the email and the list of apps from the
 * "MERGE_APP_LIST" JSON extra, and on confirm it logs in with the email and password from the
 * extras, passing true as the final login argument. Back navigation depends on the OPENER extra.
 * If the controlling activity opened it, it returns RESULT_CANCELED; otherwise it reopens PPSignup
 * or PPLogin.
 */
package com.brareno.ui.dialog;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonAdapter;
import com.brareno.ui.widget.PPGameAdapter;
import com.brareno.ui.widget.PPGameItem;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.ArrayList;

public class PPMemberMergeConfirm extends PPLoginDialog {

	RoundedRectListView appList;
	PPCommonAdapter<PPGameItem> gameAdapter;
	Button confirmBtn;
	Button cancelBtn;
	String email;
	String passwd;

	/**
	 * Parses the JSON extra with Gson into a list of App and fills a read-only list: no arrows, no
	 * selection, not clickable or focusable. Each item starts with the loading icon at the small
	 * profile size.
	 */
	private void setAppList() {
		String listStr = getIntent().getExtras().getString("MERGE_APP_LIST");
		gameAdapter = new PPGameAdapter(getApplicationContext()) {
			@Override
			protected boolean showArrow() {
				return false;
			}
		};
		// Lets the adapter resize the list height to fit its items, so the whole app list shows
		// inside the dialog.
		gameAdapter.setListViewHeightAutoChange(appList);
		appList.setAdapter(gameAdapter);
		appList.setChoiceMode(ListView.CHOICE_MODE_NONE);
		appList.setClickable(false);
		appList.setFocusable(false);

		ArrayList<App> apps = Util.getGson().fromJson(listStr,
				new TypeToken<ArrayList<App>>() {
				}.getType());

		BitmapDrawable defaultDrawable = Utility.getBitmapDrawable(
				R.drawable.pp_loading_icon_game, this.getResources());
		for (App app : apps) {
			gameAdapter.add(new PPGameItem(app, defaultDrawable, getResources()
					.getDimensionPixelSize(R.dimen.pp_img_profile_small)));
		}
		// Notified once after all items are added, rather than after each add.
		gameAdapter.notifyDataSetChanged();

	}

	private void setWidget() {
		appList = (RoundedRectListView) findViewById(R.id.pp_member_merge_confirm_apps);

		confirmBtn = (Button) findViewById(R.id.pp_diag_btn_confirm);
		cancelBtn = (Button) findViewById(R.id.pp_diag_btn_cancel);

		TextView emailTxt = (TextView) findViewById(R.id.pp_member_merge_confirm_email);
		emailTxt.setText(email);

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shared DialogLoginCallback handles the other outcomes; only onError is
				// overridden, to stop loading and show the error. email and passwd are read at
				// click time, after onCreate has filled them.
				showLoading(PPCore.getInstance().login(new DialogHelper.DialogLoginCallback(
						PPMemberMergeConfirm.this) {
					@Override
					public void onError(Throwable e) {
						stopLoading();
						showErrorDiaglog(e);
					}
				}, email, passwd, true));
			}
		});

		// The shown email comes from the "EMAIL" extra.
		TextView tmpTextView = (TextView) findViewById(R.id.pp_member_merge_confirm_email);
		tmpTextView
				.setText(getIntent().getExtras().getString("EMAIL"));

		setAppList();

		View content = (View) findViewById(R.id.pp_diag_content);
		// Removes only the top padding of the content area, and the button bar is laid out
		// horizontally so confirm and cancel sit side by side.
		content.setPadding(content.getPaddingLeft(), 0,
				content.getPaddingRight(), content.getPaddingBottom());
		this.btnLayout.setOrientation(LinearLayout.HORIZONTAL);

	}

	@Override
	String getDiagTitle() {
		return getString(R.string.pp_member_merge_confirm_title);
	}

	@Override
	int getContentId() {
		return R.layout.pp_diag_member_merge_confirm;
	}

	@Override
	int getButtonId() {
		return R.layout.pp_diag_member_merge_confirm_btn;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWidget();
		// "ETC" carries the password here, used by the confirm handler.
		this.email = getIntent().getStringExtra("EMAIL");
		this.passwd = getIntent().getStringExtra("ETC");
	}

	@Override
	public void onBackPressed() {
		// Falls back to PPLogin unless the opener was PPSignup. When the merge controller opened
		// this dialog, cancelling hands control back to it instead of opening a new dialog.
		Class<?> myLogin = PPLogin.class;
		if (getOpener().equals(PPMemberMergeControlActivity.class.getName())) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			if (getOpener().equals(PPSignup.class.getName())) {
				myLogin = PPSignup.class;
			}
			DialogHelper.openDialog(this, myLogin, null);
		}
	}
}
