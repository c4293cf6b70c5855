/*
 * Plays a short clip for a rank number, with 0 through 5 mapping to rank_f, rank_d, rank_c,
 * rank_b, rank_a and rank_s, and keeps at most one MediaPlayer. The singleton keeps the
 * Application from the first getInstance call, and later calls ignore their argument. stop and
 * playRank both release the previous player.
 */
package co.kr.tortara.util;

import android.app.Application;
import android.media.MediaPlayer;

import com.brareno.ui.R;

public final class RankSoundPlayer {

	private static RankSoundPlayer instance = null;
	private final Application application;
	
	private MediaPlayer mediaPlayer = null;

	private RankSoundPlayer(Application application) {
		this.application = application;
	}

	public static RankSoundPlayer getInstance(Application application) {
		if (instance == null) {
			instance = new RankSoundPlayer(application);
		}
		return instance;
	}

	public final void stop() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}

	}

	public void playRank(int rank) {

		int resId = -1;
		switch (rank) {
		case 0:
			resId = R.raw.rank_f;
			break;
		case 1:
			resId = R.raw.rank_d;
			break;
		case 2:
			resId = R.raw.rank_c;
			break;
		case 3:
			resId = R.raw.rank_b;
			break;
		case 4:
			resId = R.raw.rank_a;
			break;
		case 5:
			resId = R.raw.rank_s;
			break;
		}
		// 플레이어를 파괴
		if (mediaPlayer != null) {
			if(mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.release();
		}
		// create returns a prepared player, so start can follow directly.
		mediaPlayer = MediaPlayer.create(application, resId);
		mediaPlayer.start();
		
	}
}
