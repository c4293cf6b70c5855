// Stand-in for the game platform's client library (com.brareno.core): a picture taken from the device, ready to upload.
package com.brareno.core.internal.model;

import android.graphics.Bitmap;

public class ImageLibraryItem {
	private final Bitmap bitmap;
	private final String filePath;
	private final int rotate;

	public ImageLibraryItem(Bitmap bitmap, String filePath, int rotate) {
		this.bitmap = bitmap;
		this.filePath = filePath;
		this.rotate = rotate;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public String getFilePath() {
		return filePath;
	}
}
