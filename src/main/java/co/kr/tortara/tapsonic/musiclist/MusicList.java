package co.kr.tortara.tapsonic.musiclist;

/**
 * The song list held for the session; dropped when the game restarts.
 */
public final class MusicList {

	private static MusicList instance;

	private MusicList() {
	}

	public static MusicList getInstance() {
		if (instance == null) {
			instance = new MusicList();
		}
		return instance;
	}

	public static void clearInstance() {
		instance = null;
	}
}
