package com.brareno.ui.widget;

import android.view.View;

/**
 * Click on a button of a list row: the row view and the tag the row's item gave the button.
 */
public interface OnRowItemBtnClickListener {
	void onClick(View row, Object tagInfo);
}
