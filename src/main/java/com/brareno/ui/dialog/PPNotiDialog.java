/*
 * Shows a notice screen and marks the membership notice as read as soon as it is created. Its
 * single button opens PPSignup, passing ETC false and the OPENER value received by this screen,
 * and then closes this screen.
 */
package com.brareno.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brareno.core.internal.PPCore;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPBaseActivity;
import com.brareno.ui.internal.Utility;

public class PPNotiDialog extends PPBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utility.setBackground(this);
		setContentView(R.layout.pp_diag_noti);
		
		Bundle b = this.getIntent().getExtras();
		final String openerActivity =  b.getString("OPENER");
		
		// 회원 약관 공지를 읽음으로 표시
		PPCore.getInstance().setMembershipNoticeRead();
		Button btn = (Button) findViewById(R.id.pp_diag_noti_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(PPNotiDialog.this, PPSignup.class);
				intent.putExtra("ETC", false);
				intent.putExtra("OPENER", openerActivity);
				startActivity(intent);
				// Finishing after starting PPSignup removes the notice from the back stack.
				finish();
			}
		});
	}
}
