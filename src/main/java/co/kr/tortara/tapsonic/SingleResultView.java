package co.kr.tortara.tapsonic;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.tortara.api.Achievement2;
import co.kr.tortara.api.ApiClient;
import co.kr.tortara.cache2.OfflineModeManager;
import co.kr.tortara.leaderboard.LeaderboardManager;
import co.kr.tortara.tapsonic.achievement.AchievementManager;
import co.kr.tortara.tapsonic.musiclist.HighScore;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.RankSoundPlayer;
import co.kr.tortara.util.SoundPlayer;

/**
 * The result of a single play, as InGameView left it in PlaySettings: the judgement counts, the
 * highest combo, the score and the rank (said by RankSoundPlayer). The score is kept as the best of
 * the song at its lines and difficulty; online, the bests are saved on the game server, posted to
 * the platform's boards, the achievements are checked, a running SNS event opens its popup, and
 * the star points the play earned are credited and shown (SingleMusicRewardPopup). OK goes back to
 * the song list, which shows the new best.
 */
public class SingleResultView extends BaseActivity {

	private static final int[] RANK_IMAGES = { R.drawable.rank_f, R.drawable.rank_d, R.drawable.rank_c,
			R.drawable.rank_b, R.drawable.rank_a, R.drawable.rank_s };

	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_new_result_view);

		int tiid = GameConstants.trackId;
		int line = GameConstants.lineCount;
		int diff = GameConstants.difficulty;
		int score = PlaySettings.score;
		int rank = Math.max(0, Math.min(5, PlaySettings.rank));

		showCounts(this, score, rank);

		// SingleMusicView sets "SingleResultView" to 0 before each play: the result is kept once.
		HighScore highScore = HighScore.getInstance(getApplication());
		boolean first = Integer.valueOf(0).equals(IntentManager.getInstance().getExtra("SingleResultView"));
		if (first) {
			IntentManager.getInstance().putExtra("SingleResultView", 1);
			highScore.updateScore(score, tiid, line, diff);
			highScore.save();
			GameConstants.playCount++;
			if (!OfflineModeManager.getInstance().isOfflineMode()) {
				postResult(tiid, GameConstants.playingSongNo, line, diff, score, rank);
			}
		}
		int best = highScore.getBestScoreAt(tiid, line, diff);
		setCount(R.id.ResultBestScore, best);
		boolean newRecord = score > PlaySettings.prevDifficultyBest;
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

	private void setCount(int id, int value) {
		((TextView) findViewById(id)).setText(Integer.toString(value));
	}

	/** PlaySettings' counts and highest combo, the score and the rank on a result screen (this layout). */
	static void showCounts(Activity screen, int score, int rank) {
		int[] ids = { R.id.ResultPerfectCount, R.id.ResultGreatCount, R.id.ResultGoodCount, R.id.ResultNormalCount,
				R.id.ResultBadCount, R.id.ResultMissCount, R.id.MAXHITSCount, R.id.ResultScore };
		int[] values = { PlaySettings.perfectCount, PlaySettings.greatCount, PlaySettings.goodCount, PlaySettings.normalCount,
				PlaySettings.badCount, PlaySettings.missCount, PlaySettings.maxCombo, score };
		for (int i = 0; i < ids.length; i++) {
			((TextView) screen.findViewById(ids[i])).setText(Integer.toString(values[i]));
		}
		((ImageView) screen.findViewById(R.id.ResultRankImage)).setImageResource(RANK_IMAGES[rank]);
	}

	/**
	 * Off the main thread: the song's bests and this pattern's grade to the game server, the
	 * scores to the boards, the achievements, then the SNS event when one is running; last the star
	 * points earned, the coins of the rank, lines and difficulty (raw/outgame) times the mode's bonus,
	 * credited with the score (score/save) and shown in SingleMusicRewardPopup.
	 */
	private void postResult(final int tiid, final int piid, final int line, final int diff, final int score, final int rank) {
		final HighScore highScore = HighScore.getInstance(getApplication());
		final String data = Achievement2.buildHighScoreJson(tiid, highScore.formatScores(tiid)) + ", "
				+ Achievement2.buildPatternJson(piid, ApiClient.getInstance().getVersion(), rank,
						PlaySettings.missCount == 0 && PlaySettings.badCount == 0 ? 1 : 0);
		Thread poster = new Thread() {
			public void run() {
				ApiClient api = ApiClient.getInstance();
				api.saveAchievements(Achievement2.encodeConditions(data));
				api.updateAchievement(piid, rank); // the song list's record too: its grade and the next song's unlock

				LeaderboardManager board = LeaderboardManager.getInstance();
				board.submitTotalScore(highScore.getTotalScore());
				board.submitLineScore(highScore.getTotalByType(line), line);
				board.submitTrackScore(highScore.getBestScore(tiid, line), tiid, line);
				board.submitPatternScore(score, piid, tiid, line);

				AchievementManager.getInstance().checkConditions();

				long now = System.currentTimeMillis() / 1000L;
				if (api.loadFeedInfo() && RuntimeState.startTime <= now && now <= RuntimeState.endTime) {
					handler.post(new Runnable() {
						public void run() {
							if (!isFinishing()) {
								IntentManager.getInstance().startForResult(SingleResultView.this, "SNSEventPopup", 10);
							}
						}
					});
				}

				final int reward = Math.round(GameConstants.modeStarBonus.get(GameConstants.gameMode)
						* (GameConstants.gradeStarCoins.get(rank).floatValue() + GameConstants.keyTypeStarCoins.get(line - 4).floatValue()
								+ GameConstants.patternTypeStarCoins.get(diff - 1).floatValue()));
				if (api.saveScore(Integer.toString(tiid), api.getUserInfo().nickname, score, "", "", reward, piid, tiid, api.getMoney())) {
					// An event play (SingleMusicView): its plays left, read again for the list's charge popup.
					if (GameConstants.paymentType == 2 && api.loadTrackEvents() >= 0) {
						GameConstants.eventStats = api.findTrackEvent(tiid);
						IntentManager.getInstance().putExtra("ShowEventPurchasePoup", 1);
					}
					handler.post(new Runnable() {
						public void run() {
							if (!isFinishing()) {
								IntentManager.getInstance().putParam("rewardPoint", reward);
								IntentManager.getInstance().startForResult(SingleResultView.this, "SingleMusicRewardPopup", 11);
							}
						}
					});
				}
			}
		};
		poster.setDaemon(true);
		poster.start();
	}

	/** Back to the song list, which reloads to show the new best. */
	@Override
	public void onBackPressed() {
		SoundPlayer.getInstance(getApplication()).playSound(0);
		RankSoundPlayer.getInstance(getApplication()).stop();
		IntentManager.getInstance().putExtra("refreshMusicSelect", 1);
		if (!InGameBridgeView.isOpen("SingleMusicView")) {
			IntentManager.getInstance().start(this, "SingleMusicView");
		}
		IntentManager.getInstance().finishActivity(this);
	}
}
