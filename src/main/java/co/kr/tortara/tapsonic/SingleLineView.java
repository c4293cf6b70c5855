package co.kr.tortara.tapsonic;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.SoundPlayer;

/**
 * Single mode's first choice: 4, 5 or 6 lines. The choice (and the line group of the difficulty
 * last played) is what SingleMusicView reads; back returns to MainView.
 */
public class SingleLineView extends BaseActivity {

	private static final int[] LINE_BUTTONS = { R.id.SingleLine4Btn, R.id.SingleLine5Btn, R.id.SingleLine6Btn };

	/** The song list the lines lead to, and the mode's narration (a SoundPlayer slot). */
	private final String musicView;
	private final int narration;

	public SingleLineView() {
		this("SingleMusicView", 4);
	}

	SingleLineView(String musicView, int narration) {
		this.musicView = musicView;
		this.narration = narration;
	}

	private final OnClickListener lineClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			for (int i = 0; i < LINE_BUTTONS.length; i++) {
				if (v.getId() == LINE_BUTTONS[i]) {
					selectLine(4 + i);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_line_view);

		GameConstants.restore(getApplicationContext());
		// Coming back from the song list, the lines chosen there are shown as the current choice.
		Object back = IntentManager.getInstance().getExtra("LineView");
		if (back instanceof Integer) {
			GameConstants.lineCount = (Integer) back;
			IntentManager.getInstance().removeExtra("LineView");
		}

		for (int id : LINE_BUTTONS) {
			findViewById(id).setOnClickListener(lineClickListener);
		}
		findViewById(R.id.SingleLineBackBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		TextView info = (TextView) findViewById(R.id.LineInfoText);
		info.setText(getString(R.string.single_line_info, GameConstants.lineCount));
		((Button) findViewById(LINE_BUTTONS[GameConstants.lineCount - 4])).setSelected(true);
	}

	@Override
	public void onFirstFocus() {
		super.onFirstFocus();
		SoundPlayer.getInstance(getApplication()).playSound(narration);
	}

	private void selectLine(int line) {
		SoundPlayer.getInstance(getApplication()).playSound(0);
		GameConstants.lineCount = line;
		GameConstants.lineGroup = GameConstants.LineGroup.of(GameConstants.difficulty);
		IntentManager.getInstance().start(this, musicView);
		IntentManager.getInstance().finishActivity(this);
	}

	@Override
	public void onBackPressed() {
		SoundPlayer.getInstance(getApplication()).playSound(2);
		IntentManager.getInstance().start(this, "MainView");
		IntentManager.getInstance().finishActivity(this);
	}
}
