package co.kr.tortara.util;

import java.io.IOException;

/**
 * Base64 under the older names its callers use (decode, encodeBytes); the same coding as Base642.
 */
public final class Base64 {

	private Base64() {
	}

	public static byte[] decode(String text) throws IOException {
		try {
			return Base642.decode(text);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
	}

	public static String encodeBytes(byte[] data) {
		return Base642.encode(data);
	}
}
