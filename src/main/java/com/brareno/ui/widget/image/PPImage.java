package com.brareno.ui.widget.image;

import android.graphics.drawable.BitmapDrawable;

/**
 * An icon that may still be loading. getIcon returns what can be shown now and hands the loaded
 * image to the callback later.
 */
public interface PPImage {
    BitmapDrawable getIcon(PPImageCallback callback);
}
