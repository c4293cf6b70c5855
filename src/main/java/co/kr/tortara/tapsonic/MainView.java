/*
 * Builds the main menu and wires one shared click listener to seven buttons; each press plays
 * sound 0, then opens a screen or the platform's leaderboard or dashboard. onCreate starts the
 * menu music and puts the lines, difficulty and speed, random and fade options into GameConstants.
 * onResume redraws the points and option icons from those values each time, so a change made in
 * the options popup shows on return.
 */
package co.kr.tortara.tapsonic;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.leaderboard.LeaderboardManager;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.BgmPlayer;
import co.kr.tortara.util.DialogUtil;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.SoundPlayer;

/**
 * The main menu: single and nonstop mode, the shop, my page, the options, the leaderboard and the
 * platform's dashboard. It shows the player's points and the options chosen, and a message that
 * the screen which sent the player here left under "MainView" (a text key).
 */
public class MainView extends BaseActivity {

	private final OnClickListener menuClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			IntentManager manager = IntentManager.getInstance();
			SoundPlayer.getInstance(getApplication()).playSound(0);
			// Single, nonstop and shop finish this menu after starting their screen, while my page
			// and the options popup leave it open underneath; the popup is started for a result
			// with request code 1.
			switch (v.getId()) {
			case R.id.SingleModeBtn:
				manager.start(MainView.this, "SingleLineView");
				manager.finishActivity(MainView.this);
				break;
			case R.id.NonstopModeBtn:
				manager.start(MainView.this, "NonstopLineView");
				manager.finishActivity(MainView.this);
				break;
			case R.id.shopBtn:
				manager.start(MainView.this, "ShopView");
				manager.finishActivity(MainView.this);
				break;
			case R.id.MyPageBtn:
				manager.start(MainView.this, "MyPageView");
				break;
			case R.id.GameOptionBtn:
				manager.startForResult(MainView.this, "GameOptionPopup", 1);
				break;
			case R.id.rankingBtn:
				LeaderboardManager.openLeaderboard(MainView.this);
				break;
			case R.id.brareNoBtn:
				LeaderboardManager.openDashboard(MainView.this);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		BgmPlayer.getInstance().play(getApplication(), R.raw.bgm);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_view);

		int[] buttons = { R.id.SingleModeBtn, R.id.NonstopModeBtn, R.id.shopBtn, R.id.MyPageBtn,
				R.id.GameOptionBtn, R.id.rankingBtn, R.id.brareNoBtn };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(menuClickListener);
		}

		// restore only replaces values out of range: after a process restart lineCount is 0, so
		// the stored "line" is read. The three options are read from storage on every create.
		GameConstants.restore(getApplicationContext());
		GameConstants.speedOption = AppContext.getInstance().getSpeedOption(getApplication());
		GameConstants.randomOption = AppContext.getInstance().getRandomOption(getApplication());
		GameConstants.fadeOption = AppContext.getInstance().getFadeOption(getApplication());

		// A screen that gave up (the API was unstable, no products) left the key of its message.
		Object message = IntentManager.getInstance().getExtra("MainView");
		if (message != null) {
			// Removed before the dialog is shown, so the message appears once and not again the
			// next time the menu is created.
			IntentManager.getInstance().removeExtra("MainView");
			DialogUtil.showDialog(this, "", AppContext.getInstance().getString(message.toString()),
					AppContext.getInstance().getString("WARNING_OK"), null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the menu, and each time the points labels and option icons are
		// redrawn as well.
		BgmPlayer.getInstance().resume();

		((TextView) findViewById(R.id.starPointLabel)).setText(ApiClient.getInstance().getPointText());
		((TextView) findViewById(R.id.musicPointLabel)).setText(ApiClient.getInstance().getCouponText());

		int[] speedIcons = { R.drawable.ef_speed_x1, R.drawable.ef_speed_x2, R.drawable.ef_speed_x3, R.drawable.ef_speed_x4 };
		int[] randomIcons = { R.drawable.ef_off, R.drawable.ef_random_m, R.drawable.ef_random_r };
		int[] fadeIcons = { R.drawable.ef_off, R.drawable.ef_fade_in, R.drawable.ef_fade_out, R.drawable.ef_fade_b };
		((ImageView) findViewById(R.id.speedOptionIcon)).setImageResource(speedIcons[pick(GameConstants.speedOption, speedIcons)]);
		((ImageView) findViewById(R.id.randOptionIcon)).setImageResource(randomIcons[pick(GameConstants.randomOption, randomIcons)]);
		((ImageView) findViewById(R.id.fadeOptionIcon)).setImageResource(fadeIcons[pick(GameConstants.fadeOption, fadeIcons)]);
	}

	/** An unknown option value shows the first icon, as the song list does. */
	private static int pick(int option, int[] icons) {
		// For example, a speedOption of 5 against four speed icons gives index 0, the x1 icon, and
		// so does a negative value.
		return option >= 0 && option < icons.length ? option : 0;
	}

	@Override
	public void onFirstFocus() {
		super.onFirstFocus();
		SoundPlayer.getInstance(getApplication()).playSound(3);
		// The green LED animation is set as the background and started only once the window first
		// has focus.
		ImageView led = (ImageView) findViewById(R.id.common_led);
		led.setBackgroundResource(R.anim.led_green);
		((AnimationDrawable) led.getBackground()).start();
	}

	@Override
	public void onBackPressed() {
		SoundPlayer.getInstance(getApplication()).playSound(2);
		// Paused rather than stopped, matching the resume call in onResume.
		BgmPlayer.getInstance().pause();
		exit();
	}
}
