package co.kr.tortara.tapsonic;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.RankSoundPlayer;
import co.kr.tortara.util.SoundPlayer;

/**
 * The end of a nonstop run, as InGameView left it in PlaySettings: the counts of its three songs,
 * the highest combo, the run's score and the rank it computed. The best score of the lines played
 * is kept (HighScoreStore "HighScore_Nonstop4" to 6). OK goes back to the song list for a new run.
 */
public class NonstopResultView extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_new_result_view);

		int score = PlaySettings.score;
		int rank = Math.max(0, Math.min(5, PlaySettings.rank));
		SingleResultView.showCounts(this, score, rank);

		String key = "HighScore_Nonstop" + GameConstants.lineCount;
		int best = Integer.parseInt(HighScoreStore.loadScore(getApplication(), key));
		if (score > best) {
			best = score;
			HighScoreStore.save(getApplication(), key, Integer.toString(score));
		}
		((TextView) findViewById(R.id.ResultBestScore)).setText(Integer.toString(best));
		// bestScore is the best NonstopMusicView read when the run started.
		boolean newRecord = score > GameConstants.bestScore;
		findViewById(R.id.HighScoreAnimation).setVisibility(newRecord ? View.VISIBLE : View.INVISIBLE);

		SoundPlayer.getInstance(getApplication()).playSound(newRecord ? 8 : 9);
		RankSoundPlayer.getInstance(getApplication()).playRank(rank);

		findViewById(R.id.ResultOkBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/** Back to the song list, where the run just played is cleared. */
	@Override
	public void onBackPressed() {
		SoundPlayer.getInstance(getApplication()).playSound(0);
		RankSoundPlayer.getInstance(getApplication()).stop();
		IntentManager.getInstance().putInt("NonstopClear", 1);
		if (!InGameBridgeView.isOpen("NonstopMusicView")) {
			IntentManager.getInstance().start(this, "NonstopMusicView");
		}
		IntentManager.getInstance().finishActivity(this);
	}
}
