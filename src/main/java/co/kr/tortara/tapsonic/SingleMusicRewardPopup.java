/*
 * A reward popup activity that shows localized star-reward texts and the point amount passed in
 * through IntentManager under rewardPoint. The OK button and the back key both end in closePopup.
 */
package co.kr.tortara.tapsonic;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import co.kr.tortara.json.JsonException;
import co.kr.tortara.json.JsonObject;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.IntentManager;

public class SingleMusicRewardPopup extends BaseActivity {
	
	
	private View.OnClickListener okClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			closePopup();
		}
	};

	/**
	 * Handles only okayButton: a down shows pressed art, and any other action, a move included,
	 * restores normal art and closes. Returning true consumes the touch, so touches never reach
	 * the click listener.
	 */
	private View.OnTouchListener okTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch ( v.getId() ) {
			case R.id.okayButton:
				ImageButton imageButton = (ImageButton) v;			
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					imageButton.setImageResource(R.drawable.reward_btn_pr);
				} else {
					imageButton.setImageResource(R.drawable.reward_btn_nm);
					closePopup();
				}
				return true;
			}
			return false;
		}
	};

	/**
	 * Removes the activity from IntentManager's bookkeeping before asking it to finish.
	 */
	public final void closePopup() {
		IntentManager.getInstance().removeActivity(this);
		IntentManager.getInstance().finishActivity(this);
	}

	@Override
	public void onBackPressed() {
		closePopup();
	}




	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.single_song_reward_popup);

		ImageButton imageButton = (ImageButton) findViewById(R.id.okayButton);
		imageButton.setOnTouchListener(okTouchListener);
		imageButton.setOnClickListener(okClickListener);

		// set texts
	
		JsonObject locale = AppHolder.getInstance().stringTable; 

		TextView labelTempList = null;
		// A missing string key leaves the layout's default text in place.
		try {
			labelTempList = (TextView) findViewById(R.id.starPointTitle);
			labelTempList.setText( locale.getString("RESULT_POPUP_STAR_REWARD") );
		} catch (JsonException e) {	}
		
		try {
			labelTempList = (TextView) findViewById(R.id.starPointGetDescLabel);
			labelTempList.setText( locale.getString("RESULT_POPUP_STAR_DESC") );
		} catch (JsonException e) {	}
		

		try {
			labelTempList = (TextView) findViewById(R.id.okayTextLabel);
			labelTempList.setText( locale.getString("RESULT_POPUP_STAR_OK") );
		} catch (JsonException e) {	}


		// set points

		Integer totalPointPassed = (Integer) IntentManager.getInstance().getParameter("rewardPoint");

		TextView labelPointList = (TextView) findViewById(R.id.starPointLabel);
		// rewardPoint must be set as an Integer before this activity starts; a null value fails at
		// toString.
		labelPointList.setText(totalPointPassed.toString());
	}


}
