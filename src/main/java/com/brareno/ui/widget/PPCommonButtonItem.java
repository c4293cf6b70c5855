package com.brareno.ui.widget;

import android.view.View;

/**
 * Row item with a button. While the item is processing, the row shows the loading view and the
 * button does not take clicks.
 */
public interface PPCommonButtonItem extends PPCommonBaseItem {
	View.OnClickListener getButtonClickListener();

	Object getButtonTagInfo();

	int getItemId();

	boolean isProcessing();

	void setProcessing(boolean process);
}
