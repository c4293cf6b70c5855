/*
 * Lets the player step through three play options (note speed, note arrangement and fade) and
 * store them. Each option is an int index. onCreate loads the indexes from GameConstants, binds
 * the buttons to the shared listeners and draws each label. Each click on an option button
 * advances that index, wrapping to zero, and redraws its label. OK writes all three indexes to
 * HighScoreStore as decimal strings under "SpeedType", "RandomType" and "FadeType", copies them
 * into GameConstants and closes the popup. The back key closes it without storing, so changes made
 * since opening are dropped.
 */
package co.kr.tortara.tapsonic;

import android.app.Application;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.EnvConfig;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.SoundPlayer;

public class GameOptionPopup extends BaseActivity {

	private ImageButton speedButton;
	private ImageButton randomButton;
	private ImageButton fadeButton;
	private ImageButton okButton;
	private ImageButton checkButton;

	private TextView speedLabel;
	private TextView randomLabel;
	private TextView fadeLabel;
	private ImageView checkMark;

	/**
	 * The indexes run 0–3 for speed, 0–2 for random and 0–3 for fade. The zero initialisers are
	 * overwritten in onCreate before any label is drawn.
	 */
	private int speedType = 0;
	private int randomType = 0;
	private int fadeType = 0;

	/**
	 * Index n in 0..3 shows "x (n+1).0", so 2 shows "x 3.0". Index 0 is drawn white and any other
	 * valid index in 0xFFFFBB00, marking a non-default choice. The colour is always set on
	 * speedLabel, not on tv, so callers pass speedLabel to keep the two together. An out-of-range
	 * stored value falls to default and shows as "x 1.0", but the field keeps that value.
	 */
	private void updateSpeedLabel(TextView tv) {
		String text;

		switch (speedType) {
		case 0:
			text = "x 1.0";
			speedLabel.setTextColor(Color.WHITE);
			break;
		case 1:
			text = "x 2.0";
			speedLabel.setTextColor(0xFFFFBB00);
			break;
		case 2:
			text = "x 3.0";
			speedLabel.setTextColor(0xFFFFBB00);
			break;
		case 3:
			text = "x 4.0";
			speedLabel.setTextColor(0xFFFFBB00);
			break;
		default:
			text = "x 1.0";
			speedLabel.setTextColor(Color.WHITE);
			break;
		}
		tv.setText(text);
	}

	private void updateRandomLabel(TextView tv) {
		String text;

		// When the "pp_local" config string is "CN" the labels are Chinese; any other value gives
		// English. Both branches use the same index order and the same white/highlight colour
		// rule.
		if (EnvConfig.getString("pp_local").equals("CN")) {
			switch (randomType) {
			case 0:
				text = "关闭";
				randomLabel.setTextColor(Color.WHITE);
				break;
			case 1:
				text = "镜像";
				randomLabel.setTextColor(0xFFFFBB00);
				break;
			case 2:
				text = "随机";
				randomLabel.setTextColor(0xFFFFBB00);
				break;
			default:
				text = "关闭";
				randomLabel.setTextColor(Color.WHITE);
				break;
			}
		} else {
			switch (randomType) {
			case 0:
				text = "Off";
				randomLabel.setTextColor(Color.WHITE);
				break;
			case 1:
				text = "Mirror";
				randomLabel.setTextColor(0xFFFFBB00);
				break;
			case 2:
				text = "Random";
				randomLabel.setTextColor(0xFFFFBB00);
				break;
			default:
				text = "Off";
				randomLabel.setTextColor(Color.WHITE);
				break;
			}
		}
		tv.setText(text);
	}

	private void updateFadeLabel(TextView tv) {
		String text;

		// Fade has four states, 0–3. As with random, the locale test is repeated on every redraw,
		// so each click re-reads "pp_local".
		if (EnvConfig.getString("pp_local").equals("CN")) {
			switch (fadeType) {
			case 0:
				text = "关闭";
				fadeLabel.setTextColor(Color.WHITE);
				break;
			case 1:
				text = "淡入";
				fadeLabel.setTextColor(0xFFFFBB00);
				break;
			case 2:
				text = "淡出";
				fadeLabel.setTextColor(0xFFFFBB00);
				break;
			case 3:
				text = "闪烁";
				fadeLabel.setTextColor(0xFFFFBB00);
				break;
			default:
				text = "关闭";
				fadeLabel.setTextColor(Color.WHITE);
				break;
			}
			
		}else{			
		
			switch (fadeType) {
			case 0:
				text = "Off";
				fadeLabel.setTextColor(Color.WHITE);
				break;
			case 1:
				text = "Fade In";
				fadeLabel.setTextColor(0xFFFFBB00);
				break;
			case 2:
				text = "Fade Out";
				fadeLabel.setTextColor(0xFFFFBB00);
				break;
			case 3:
				text = "Blink";
				fadeLabel.setTextColor(0xFFFFBB00);
				break;
			default:
				text = "Off";
				fadeLabel.setTextColor(Color.WHITE);
				break;
			}
		}
		tv.setText(text);
	}

	/**
	 * Steps 0→1→2→3→0. A stored value above 3 goes straight back to 0 on the first click.
	 */
	public final void cycleSpeedType() {
		if (speedType < 3) {
			speedType++;
		} else {
			speedType = 0;
		}
		updateSpeedLabel(speedLabel);
	}

	/**
	 * Steps 0→1→2→0, matching the three labels in updateRandomLabel.
	 */
	public final void cycleRandomType() {
		if (randomType < 2) {
			randomType++;
		} else {
			randomType = 0;
		}
		updateRandomLabel(randomLabel);
	}

	public final void cycleFadeType() {
		if (fadeType < 3) {
			fadeType++;
		} else {
			fadeType = 0;
		}
		updateFadeLabel(fadeLabel);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set ahead of super.onCreate, so the value is already 1 while the base class's onCreate
		// runs.
		registerMode = 1;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.game_option_popup);

		// The popup starts from the options currently in force. These values stay in GameConstants
		// untouched if the popup is left with the back key.
		speedType = GameConstants.speedOption;
		randomType = GameConstants.randomOption;
		fadeType = GameConstants.fadeOption;

		speedButton = (ImageButton) findViewById(R.id.GameOptionBtn1);
		speedButton.setOnClickListener(clickListener);
		speedButton.setOnTouchListener(touchListener);

		randomButton = (ImageButton) findViewById(R.id.GameOptionBtn2);
		randomButton.setOnClickListener(clickListener);
		randomButton.setOnTouchListener(touchListener);

		fadeButton = (ImageButton) findViewById(R.id.GameOptionBtn3);
		fadeButton.setOnClickListener(clickListener);
		fadeButton.setOnTouchListener(touchListener);

		okButton = (ImageButton) findViewById(R.id.GameOptionOKBtn);
		okButton.setOnClickListener(clickListener);
		okButton.setOnTouchListener(touchListener);

		// The check button has no touch listener, so it never shows a pressed image. Its click
		// only flips checkMark's visibility, and that visibility is neither stored nor passed on
		// here.
		checkButton = (ImageButton) findViewById(R.id.GameOptionCheckBtn);
		checkButton.setOnClickListener(clickListener);
		checkMark = (ImageView) findViewById(R.id.GameOptionCheckMark);

		speedLabel = (TextView) findViewById(R.id.GameOptionSpeed);
		randomLabel = (TextView) findViewById(R.id.GameOptionRandom);
		fadeLabel = (TextView) findViewById(R.id.GameOptionFade);

		updateSpeedLabel(speedLabel);
		updateRandomLabel(randomLabel);
		updateFadeLabel(fadeLabel);
	}

	/**
	 * Shows the pressed image on ACTION_DOWN and the normal image on ACTION_UP. The OK button has
	 * its own image pair. findViewById(v.getId()) returns the touched button itself.
	 */
	public View.OnTouchListener touchListener = new View.OnTouchListener() {
		public final boolean onTouch(final View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				switch (v.getId()) {
				case R.id.GameOptionBtn1:
					ImageButton zbt1 = (ImageButton) findViewById(v.getId());
					zbt1.setImageResource(R.drawable.popup_option_btn_pr);
					break;
				case R.id.GameOptionBtn2:
					ImageButton zbt2 = (ImageButton) findViewById(v.getId());
					zbt2.setImageResource(R.drawable.popup_option_btn_pr);
					break;
				case R.id.GameOptionBtn3:
					ImageButton zbt3 = (ImageButton) findViewById(v.getId());
					zbt3.setImageResource(R.drawable.popup_option_btn_pr);
					break;
				case R.id.GameOptionOKBtn:
					ImageButton zbt4 = (ImageButton) findViewById(v.getId());
					zbt4.setImageResource(R.drawable.popup_option_btn_ok_pr);
					break;
				}

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				switch (v.getId()) {
				case R.id.GameOptionBtn1:
					ImageButton zbt1 = (ImageButton) findViewById(v.getId());
					zbt1.setImageResource(R.drawable.popup_option_btn_nm);
					break;
				case R.id.GameOptionBtn2:
					ImageButton zbt2 = (ImageButton) findViewById(v.getId());
					zbt2.setImageResource(R.drawable.popup_option_btn_nm);
					break;
				case R.id.GameOptionBtn3:
					ImageButton zbt3 = (ImageButton) findViewById(v.getId());
					zbt3.setImageResource(R.drawable.popup_option_btn_nm);
					break;
				case R.id.GameOptionOKBtn:
					ImageButton zbt4 = (ImageButton) findViewById(v.getId());
					zbt4.setImageResource(R.drawable.popup_option_btn_ok_nm);
					break;
				}
			}
			// Returning false leaves the event unconsumed, so the button's own click handling
			// still runs and clickListener.onClick fires.
			return false;
		}
	};

	public View.OnClickListener clickListener = new View.OnClickListener() {
		public final void onClick(View v) {
			switch (v.getId()) {
			case R.id.GameOptionBtn1:
				// Each option click plays sound 0 first and then changes only its own index and
				// label; nothing is stored until OK.
				SoundPlayer.getInstance(getApplication()).playSound(0);
				cycleSpeedType();
				break;
			case R.id.GameOptionBtn2:
				SoundPlayer.getInstance(getApplication()).playSound(0);
				cycleRandomType();
				break;
			case R.id.GameOptionBtn3:
				SoundPlayer.getInstance(getApplication()).playSound(0);
				cycleFadeType();
				break;
			case R.id.GameOptionOKBtn:
				SoundPlayer.getInstance(getApplication()).playSound(0);

				// Each option is stored and then parsed back into GameConstants. For example,
				// speedType 2 is saved as "2" under "SpeedType" and speedOption becomes 2. The
				// AppContext and HighScoreStore getInstance results are discarded; save is called
				// statically.
				AppContext.getInstance();
				Application speedApp = getApplication();
				String speedValue = Integer.toString(speedType);
				HighScoreStore.getInstance();
				HighScoreStore.save(speedApp, "SpeedType", speedValue);
				GameConstants.speedOption = Integer.parseInt(speedValue);

				AppContext.getInstance();
				Application randomApp = getApplication();
				String randomValue = Integer.toString(randomType);
				HighScoreStore.getInstance();
				HighScoreStore.save(randomApp, "RandomType", randomValue);
				GameConstants.randomOption = Integer.parseInt(randomValue);

				AppContext.getInstance();
				Application fadeApp = getApplication();
				String fadeValue = Integer.toString(fadeType);
				HighScoreStore.getInstance();
				HighScoreStore.save(fadeApp, "FadeType", fadeValue);
				GameConstants.fadeOption = Integer.parseInt(fadeValue);

				// These assign the same values the parse steps just set, so GameConstants matches
				// the saved strings.
				GameConstants.speedOption = speedType;
				GameConstants.randomOption = randomType;
				GameConstants.fadeOption = fadeType;

				// goBack runs before finishWithTransition, so the return step happens while this
				// activity is still alive.
				IntentManager.getInstance().goBack(GameOptionPopup.this);
				IntentManager.getInstance();
				IntentManager.finishWithTransition(GameOptionPopup.this);
				break;
			case R.id.GameOptionCheckBtn:
				if (checkMark.getVisibility() == View.VISIBLE) {
					checkMark.setVisibility(View.INVISIBLE);
				} else {
					checkMark.setVisibility(View.VISIBLE);
				}
				break;
			}
		}

	};

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back plays sound 2 instead of 0 and finishes without any save, discarding pending
		// changes.
		SoundPlayer.getInstance(getApplication()).playSound(2);
		IntentManager.getInstance();
		IntentManager.finishWithTransition(GameOptionPopup.this);
	}
}
