package com.brareno.ui.activity;

import android.content.Intent;
import android.view.View;

import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;

/**
 * The dashboard's fourth tab in the Olympic edition, in place of the app catalogue: the notices
 * and the member settings.
 */
public class PPMainEtc extends PPMainActivity {

	@Override
	int getContentId() {
		return R.layout.pp_main_etc;
	}

	private void openOnClick(int viewId, final Class<?> screen) {
		findViewById(viewId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(PPMainEtc.this, screen), UIHelper.REQ_CODE_NORM);
			}
		});
	}

	@Override
	void init() {
		openOnClick(R.id.pp_main_etc_notices, PPNoticeList.class);
		openOnClick(R.id.pp_main_etc_setting, PPMemberSetting.class);
		initFinished();
	}

	@Override
	protected void reloadData() {
		// Nothing is loaded on this page.
	}
}
