/*
 * Binds PPStatusButtonItem rows into the common button row layout. It hides the last-played and
 * image views and shows the item title beside a fixed-width button whose text, tag and selected
 * state come from the item. Button taps call onBtnClicked with the bound item; that method does
 * nothing here, so subclasses supply the action.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.ui.R;

public class PPStatusButtonAdapter<T extends PPStatusButtonItem> extends PPCommonBaseAdapter<T> {

	public PPStatusButtonAdapter(Context context) {
		super(context, R.layout.pp_row_common_button);
	}

	public void onBtnClicked(T item) {
	}
	
	@Override
	protected void setItemContent(int position, View v, final T item) {
		View mGpg = v.findViewById(R.id.pp_lastplayed);
		mGpg.setVisibility(View.GONE);
		v.findViewById(R.id.pp_image).setVisibility(View.GONE);

		TextView nameView = (TextView) v.findViewById(R.id.pp_name);
		nameView.setText(item.getTitle());
		ViewGroup.LayoutParams lp = nameView.getLayoutParams();
		((LinearLayout.LayoutParams) lp).setMargins(getContext().getResources().getDimensionPixelSize(R.dimen.pp_row_text_margin_side), 0, 0, 0);
		nameView.setLayoutParams(lp);
		
		Button button = (Button) v.findViewById(R.id.pp_button);

		// A new listener is set on every bind, so a recycled row reports the item it currently
		// shows.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnClicked(item);
			}
		});

		lp = button.getLayoutParams();
		lp.width = getContext().getResources().getDimensionPixelSize(R.dimen.pp_btn_sns_status);
		button.setLayoutParams(lp);

		button.setText(item.getButtonText());
		button.setTag(item);
		button.setSelected(item.isSelected());
	}
}
