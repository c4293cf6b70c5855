// Stand-in for the game platform's client library (com.brareno.core): the client's caches of images and temporary files.
package com.brareno.core.internal.util;

import com.brareno.core.internal.ImageGetter;

public final class Cache {
	private Cache() {
	}

	/** Drops the cached images and the temporary image files. */
	public static void cleanup() {
		ImageGetter.clearCache();
	}
}
