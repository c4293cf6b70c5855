// Stand-in for the game platform's client library (com.brareno.core): the callback of an image load.
package com.brareno.core.internal.model;

import android.graphics.Bitmap;

public class ImageCallbackAdapter {
	public void onLoad(Bitmap bitmap) {
	}

	public void onError(Throwable t) {
	}
}
