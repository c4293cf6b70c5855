/*
 * Maps a double to 1 when zero or positive, otherwise -1, including NaN.
 */
package co.kr.tortara.tapsonic.musiclist;

public final class Sign {

	public static int sign(double value) {
		return value >= 0 ? 1 : -1;
	}
}
