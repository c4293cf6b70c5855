/*
 * PPCommonBaseAdapter inflates or reuses the row and calls setItemContent, which overwrites both
 * texts each time, so a reused row keeps no value from its previous item.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brareno.ui.R;

/**
 * Rows of a label and its value.
 */
public class PPLabelValueAdapter<T extends PPLabelValueItem> extends PPCommonBaseAdapter<T> {

	public PPLabelValueAdapter(Context context) {
		super(context, R.layout.pp_row_label_and_value);
	}

	@Override
	protected void setItemContent(int position, View view, T item) {
		((TextView) view.findViewById(R.id.pp_row_label)).setText(item.getLabel());
		((TextView) view.findViewById(R.id.pp_row_value)).setText(item.getValue());
	}
}
