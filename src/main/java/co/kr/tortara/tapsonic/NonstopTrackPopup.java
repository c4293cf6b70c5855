package co.kr.tortara.tapsonic;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import co.kr.tortara.model.result.TrackItem;
import co.kr.tortara.model.result.TrackManager;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.SoundPlayer;

import java.util.ArrayList;

/**
 * The track tapped in NonstopMusicView's list (GameConstants.trackId), offered for the next slot
 * of the run: the record the list appended for it. Choose returns OK (request 2); when a fourth
 * track is chosen the earliest gives way, so the run keeps the last three. A premium track the
 * player does not own offers the shop instead (result 3). The shop, cancel and back drop the record.
 */
public class NonstopTrackPopup extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nonstop_track_popup);

		TrackItem track = TrackManager.getInstance().getItem(GameConstants.trackId);
		final boolean playable = track.isPlayable();
		int slot = Math.min(GameConstants.nonstopRecords.size(), 3);
		((TextView) findViewById(R.id.TrackPopupSlotText)).setText(getString(R.string.nonstop_track_slot, slot));
		((TextView) findViewById(R.id.TrackPopupTitleText)).setText(track.getTrackName());
		((TextView) findViewById(R.id.TrackPopupArtistText)).setText(track.getArtistName());
		((TextView) findViewById(R.id.TrackPopupLevelText)).setText(getString(R.string.single_song_level, track.getSlot().getLevel()));

		Button ok = (Button) findViewById(R.id.TrackPopupOkBtn);
		ok.setText(playable ? R.string.nonstop_choose : R.string.main_shop);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundPlayer.getInstance(getApplication()).playSound(0);
				if (!playable) {
					close(3);
					return;
				}
				while (GameConstants.nonstopRecords.size() > 3) {
					GameConstants.nonstopRecords.remove(0);
				}
				IntentManager.getInstance().setResult(NonstopTrackPopup.this, Activity.RESULT_OK);
				IntentManager.getInstance().finishActivity(NonstopTrackPopup.this);
			}
		});
		findViewById(R.id.TrackPopupCancelBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/** Leaves without the track: the record appended for it goes. */
	private void close(int resultCode) {
		ArrayList<GameConstants.NonstopRecord> records = GameConstants.nonstopRecords;
		if (!records.isEmpty()) {
			records.remove(records.size() - 1);
		}
		IntentManager.getInstance().setResult(this, resultCode);
		IntentManager.getInstance().finishActivity(this);
	}

	@Override
	public void onBackPressed() {
		SoundPlayer.getInstance(getApplication()).playSound(2);
		close(Activity.RESULT_CANCELED);
	}
}
