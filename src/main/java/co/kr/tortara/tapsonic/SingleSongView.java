package co.kr.tortara.tapsonic;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.model.result.PatternInfo;
import co.kr.tortara.model.result.TrackDataStore;
import co.kr.tortara.model.result.TrackItem;
import co.kr.tortara.model.result.TrackManager;
import co.kr.tortara.tapsonic.musiclist.GamePaths;
import co.kr.tortara.tapsonic.musiclist.HighScore;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.FileManager;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.SoundPlayer;

import java.io.File;

/**
 * The song SingleMusicView opened (GameConstants.trackId, at the lines chosen): its title, the
 * difficulties it has with their level and the player's best score, and play. Play fetches the
 * song file when it is not on the device yet and returns OK (request 2); back returns CANCELED.
 * While it is open the song list keeps its music paused.
 */
public class SingleSongView extends BaseActivity {

	/** Whether the song list may play its music (not while a song is chosen here). */
	public static boolean bgmEnabled = true;

	private static final int[] DIFFICULTY_BUTTONS = { R.id.SongDifficulty1Btn, R.id.SongDifficulty2Btn, R.id.SongDifficulty3Btn };

	private TrackItem track;
	/** The pattern of each difficulty 1 to 3 at the chosen lines, 0 where the song has none. */
	private final int[] patterns = new int[3];
	private final int[] levels = new int[3];
	private int difficulty;
	private boolean busy = false;
	private final Handler handler = new Handler();

	private final OnClickListener difficultyClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			for (int i = 0; i < DIFFICULTY_BUTTONS.length; i++) {
				if (v.getId() == DIFFICULTY_BUTTONS[i]) {
					SoundPlayer.getInstance(getApplication()).playSound(0);
					selectDifficulty(i + 1);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_song_view);
		bgmEnabled = false;

		track = TrackManager.getInstance().getItem(GameConstants.trackId);
		((TextView) findViewById(R.id.SongTitleText)).setText(track.getTrackName());
		((TextView) findViewById(R.id.SongArtistText)).setText(track.getArtistName());

		try {
			for (int piid : TrackDataStore.getInstance().getTrack(track.getTiId()).getPieceIds()) {
				PatternInfo pattern = TrackDataStore.getInstance().getPattern(piid);
				int d = pattern.getPatternType();
				if (pattern.getKeyType() == GameConstants.lineCount && d >= 1 && d <= 3) {
					patterns[d - 1] = piid;
					levels[d - 1] = pattern.getLevel();
				}
			}
		} catch (Exception e) {
			// a track the store lost: only the pattern the list opened is offered
		}
		if (patterns[GameConstants.playingDifficulty - 1] == 0) {
			patterns[GameConstants.playingDifficulty - 1] = GameConstants.playingSongNo;
		}

		for (int i = 0; i < DIFFICULTY_BUTTONS.length; i++) {
			Button button = (Button) findViewById(DIFFICULTY_BUTTONS[i]);
			button.setEnabled(patterns[i] != 0);
			button.setOnClickListener(difficultyClickListener);
		}
		findViewById(R.id.SongPlayBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
			}
		});
		findViewById(R.id.SongBackBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		selectDifficulty(GameConstants.playingDifficulty);
	}

	private void selectDifficulty(int d) {
		difficulty = d;
		for (int i = 0; i < DIFFICULTY_BUTTONS.length; i++) {
			findViewById(DIFFICULTY_BUTTONS[i]).setSelected(i == d - 1);
		}
		int best = HighScore.getInstance(getApplication()).getBestScoreAt(track.getTiId(), GameConstants.lineCount, d);
		((TextView) findViewById(R.id.SongBestScoreText)).setText(Integer.toString(best));
		((TextView) findViewById(R.id.SongLevelText)).setText(getString(R.string.single_song_level, levels[d - 1]));
	}

	/**
	 * The pattern of the difficulty chosen is the one played; the difficulty becomes the one the
	 * list shows next. The song (or, for a preview play, its pre-listen) is fetched first.
	 */
	private void play() {
		if (busy) {
			return;
		}
		busy = true;
		SoundPlayer.getInstance(getApplication()).playSound(10);
		GameConstants.difficulty = difficulty;
		GameConstants.playingDifficulty = difficulty;
		GameConstants.lineGroup = GameConstants.LineGroup.of(difficulty);
		GameConstants.playingSongNo = patterns[difficulty - 1];
		findViewById(R.id.SongProgress).setVisibility(View.VISIBLE);

		final boolean preview = GameConstants.previewOnly;
		final String path = preview ? GamePaths.prvFilePath(track) : GamePaths.trackFilePath(track);
		Thread loader = new Thread() {
			public void run() {
				if (!new File(path).exists() && !(!preview && track.isDownloaded())) {
					new File(path).getParentFile().mkdirs();
					String url = preview ? ApiClient.getInstance().getListenUrl(Integer.toString(track.getTiId())) : track.getTrackUrl();
					FileManager.getInstance().download(url, path);
				}
				handler.post(new Runnable() {
					public void run() {
						close(Activity.RESULT_OK);
					}
				});
			}
		};
		loader.setDaemon(true);
		loader.start();
	}

	private void close(int resultCode) {
		bgmEnabled = true;
		IntentManager.getInstance().setResult(this, resultCode);
		IntentManager.getInstance().finishActivity(this);
	}

	@Override
	public void onBackPressed() {
		if (busy) {
			return;
		}
		SoundPlayer.getInstance(getApplication()).playSound(2);
		close(Activity.RESULT_CANCELED);
	}
}
