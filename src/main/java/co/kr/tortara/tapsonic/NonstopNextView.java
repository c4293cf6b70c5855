package co.kr.tortara.tapsonic;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.SoundPlayer;

/**
 * Between the songs of a nonstop run: the stage just cleared with the run's score so far, and the
 * stage that comes next (InGameView has advanced nonstopCount to it) with its track. Next plays it.
 */
public class NonstopNextView extends BaseActivity {

	/** The run's track of stage index (0 to 2) becomes the one played. */
	static void selectStage(int index) {
		GameConstants.NonstopRecord record = GameConstants.nonstopRecords.get(index);
		GameConstants.trackId = record.tiid;
		GameConstants.difficulty = record.difficulty;
		GameConstants.playingSongNo = record.patternInstanceId;
		GameConstants.nonstopStage = index + 1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nonstop_next_view);

		int next = GameConstants.nonstopCount;
		selectStage(next);
		((TextView) findViewById(R.id.NextClearedText)).setText(getString(R.string.nonstop_stage_cleared, next, PlaySettings.score));
		((TextView) findViewById(R.id.NextStageText)).setText(getString(R.string.nonstop_next_stage, next + 1,
				GameConstants.getSelectedTrack().getTrackName()));
		SoundPlayer.getInstance(getApplication()).playSound(9);

		findViewById(R.id.NextStageBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				SoundPlayer.getInstance(getApplication()).playSound(10);
				GameConstants.nextView = "InGameView";
				IntentManager.getInstance().start(NonstopNextView.this, "InGameBridgeView");
				IntentManager.getInstance().finishActivity(NonstopNextView.this);
			}
		});
	}

	/** The run goes on: there is no way back from between its songs. */
	@Override
	public void onBackPressed() {
	}
}
