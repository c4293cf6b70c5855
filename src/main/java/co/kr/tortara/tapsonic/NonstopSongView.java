package co.kr.tortara.tapsonic;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import co.kr.tortara.model.result.TrackItem;
import co.kr.tortara.model.result.TrackManager;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.SoundPlayer;

import java.util.ArrayList;

/**
 * The run NonstopMusicView is putting together (request 3): its three slots with the tracks chosen
 * so far, and the best nonstop score at the lines chosen. Start, once three are chosen, makes the
 * first track the one played and returns OK; clear returns 101 (the list starts a new run); back
 * returns CANCELED, to choose more. While it is open the list keeps its music paused.
 */
public class NonstopSongView extends BaseActivity {

	/** Whether the song list may play its music (not while the run is looked at here). */
	public static boolean bgmPlaying = true;

	private static final int[] SLOTS = { R.id.NonstopSlot1Text, R.id.NonstopSlot2Text, R.id.NonstopSlot3Text };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nonstop_song_view);
		bgmPlaying = false;

		ArrayList<GameConstants.NonstopRecord> records = GameConstants.nonstopRecords;
		for (int i = 0; i < SLOTS.length; i++) {
			String text = getString(R.string.nonstop_slot_empty, i + 1);
			if (i < records.size()) {
				TrackItem track = TrackManager.getInstance().getItem(records.get(i).tiid);
				text = getString(R.string.nonstop_slot, i + 1, track.getTrackName(), track.getArtistName());
			}
			((TextView) findViewById(SLOTS[i])).setText(text);
		}
		String best = HighScoreStore.loadScore(getApplication(), "HighScore_Nonstop" + GameConstants.lineCount);
		((TextView) findViewById(R.id.NonstopSongBestText)).setText(best);

		View start = findViewById(R.id.NonstopSongStartBtn);
		start.setEnabled(records.size() >= SLOTS.length);
		start.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundPlayer.getInstance(getApplication()).playSound(10);
				NonstopNextView.selectStage(0);
				close(Activity.RESULT_OK);
			}
		});
		findViewById(R.id.NonstopSongClearBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundPlayer.getInstance(getApplication()).playSound(2);
				close(101);
			}
		});
		findViewById(R.id.NonstopSongBackBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void close(int resultCode) {
		bgmPlaying = true;
		IntentManager.getInstance().setResult(this, resultCode);
		IntentManager.getInstance().finishActivity(this);
	}

	@Override
	public void onBackPressed() {
		SoundPlayer.getInstance(getApplication()).playSound(2);
		close(Activity.RESULT_CANCELED);
	}
}
