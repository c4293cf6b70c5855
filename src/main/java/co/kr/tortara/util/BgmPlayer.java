/*
 * Singleton that plays one looping background-music resource at a time through a MediaPlayer and
 * keeps its state in the BGM_STATE constants. play rebuilds the player only when the resource id
 * changes, then resumes. pauseDelayed posts a pause one second ahead and counts it in
 * pendingCount. resume and pause zero that count, and resume also drops queued pauses, so a resume
 * within the second keeps the music from breaking off. startPlayer starts nothing while
 * setInGame(true) is in effect.
 */
package co.kr.tortara.util;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import co.kr.tortara.tapsonic.AppSettings;

public final class BgmPlayer {

	public int state = BGM_STATE_NONE;

	public final static int BGM_STATE_NONE = 0;
	public final static int BGM_STATE_PLAY = 1;
	public final static int BGM_STATE_RESUME = 3;
	public final static int BGM_STATE_PAUSE = 2;

	public Object currentResId = null;

	/**
	 * @return the instance
	 */
	public static BgmPlayer getInstance() {
		if (instance == null) {
			instance = new BgmPlayer();
		}
		return instance;
	}

	public static BgmPlayer instance;

	private final static int MESSAGE_ON = 1;
	private final static int MESSAGE_PAUSE = 2;
	private final static int MESSAGE_UNPAUSE = 3;

	private MediaPlayer player = null;
	private Handler handler = null;
	private int pendingCount = 0;

	/**
	 * 기다렸다가 멈춤 요청을 수행하기 위한 핸들러. pause가 걸리고 일정 시간 내에 resume이 걸릴 경우 사운드 재생의
	 * 단절을 방지한다.
	 */
	private BgmPlayer() {
		// Handler() binds to the Looper of the thread running this constructor, so the first
		// getInstance call must come from a thread with a Looper, and messages are handled there.
		handler = new Handler() {
			@Override
			public final void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (pendingCount != 0) {
					pendingCount--;
					switch (msg.what) {
					case 0:
						stopPlayer();
						break;
					case MESSAGE_ON:
						startPlayer();
						break;
					case MESSAGE_PAUSE:
						pausePlayer();
						break;
					case MESSAGE_UNPAUSE:
						startPlayer();
						break;
					}
				}
			}
		};
	}

	public final void play(Application application, int id) {
		if(AppSettings.bgmDisabled) return;
		// currentResId holds a boxed Integer, so equals(id) compares by value.
		if (currentResId == null || !(currentResId.equals(id))) {
			// Zeroing the count makes any delayed pause still queued do nothing when it arrives.
			pendingCount = 0;
			stopPlayer();
			player = MediaPlayer.create(application, id);
			if (player != null) {
				player.setLooping(true);
				currentResId = id;
				// If create returns null, the old player is already released and currentResId
				// stays null, so the resume below has nothing to start.
				state = BGM_STATE_RESUME;
			}
		}
		resume();
	}

	public void setInGame(boolean b) {
		inGame = b;
	}

	private boolean inGame = false;

	protected final void pausePlayer() {
		if (player != null) {
			if (player.isPlaying())
				player.pause();
			state = BGM_STATE_PAUSE;
		}
	}

	protected final void stopPlayer() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;

		}
		currentResId = null;
		state = BGM_STATE_NONE;
	}

	protected final void startPlayer() {
		if (inGame) {
			// 들어와서는 안된다.
			Throwable t = new Throwable("InGame # startSound() Error");
			t.printStackTrace();
		} else {
			if (player != null) {
				if (!player.isPlaying())
					player.start();
				state = BGM_STATE_PLAY;
			}
		}
	}

	public final void pause() {
		pendingCount = 0;
		pausePlayer();
	}

	public final void pauseDelayed() {
		pendingCount++;
		handler.sendEmptyMessageDelayed(MESSAGE_PAUSE, 1000);
	}

	public final void resume() {
		pendingCount = 0;
		handler.removeMessages(MESSAGE_PAUSE);
		startPlayer();
	}

}
