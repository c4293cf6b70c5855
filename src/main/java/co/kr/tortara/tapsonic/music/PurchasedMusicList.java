package co.kr.tortara.tapsonic.music;

import java.util.ArrayList;

/**
 * The tracks bought in this session (track ids, in the order bought), to add them to the song
 * list's purchased category.
 */
public final class PurchasedMusicList {

	private static PurchasedMusicList instance;

	private final ArrayList<Integer> tiids = new ArrayList<Integer>();

	public static PurchasedMusicList getInstance() {
		if (instance == null) {
			instance = new PurchasedMusicList();
		}
		return instance;
	}

	public void add(int tiid) {
		if (!tiids.contains(Integer.valueOf(tiid))) {
			tiids.add(Integer.valueOf(tiid));
		}
	}
}
