package co.kr.tortara.util;

/**
 * Base64 of byte arrays in one line (no wrapping), as the server and the local caches keep them.
 */
public final class Base642 {

	private Base642() {
	}

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	/** Reads Base64 with or without line breaks; a text that is not Base64 throws IllegalArgumentException. */
	public static byte[] decode(String text) {
		return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
	}
}
