package com.brareno.ui.widget;

import android.content.Context;

import com.brareno.ui.widget.image.PPImage;

/**
 * Row item with an icon, a top line and a bottom line. A null line is hidden.
 */
public interface PPCommonBaseItem {
	CharSequence getTopString();

	CharSequence getBottomString(Context context);

	PPImage getIcon();
}
