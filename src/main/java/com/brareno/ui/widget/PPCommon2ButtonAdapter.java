/*
 * Binds a list row that shows an optional icon, two optional text lines and two buttons, reusing
 * the same two labels on every row. The constructor wraps the caller's two row-item listeners in
 * View listeners once, and setItemContent attaches those shared listeners to each row's buttons
 * along with the item's tag data. A click therefore reaches the caller with the row view and the
 * item's button tag. A finished icon load refreshes the whole list rather than a single row.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPImageCallback;

public class PPCommon2ButtonAdapter<T extends PPCommonButtonItem> extends PPCommonBaseAdapter<T> {
	/**
	 * Labels are fixed per adapter, so rows differ only in the tag each button carries.
	 */
	final CharSequence firstButtonText;
	final CharSequence secondButtonText;
	final View.OnClickListener firstListener;
	final View.OnClickListener secondListener;

	public PPCommon2ButtonAdapter(Context context, CharSequence firstButtonText,
			CharSequence secondButtonText,
			final OnRowItemBtnClickListener firstBtnClickListener,
			final OnRowItemBtnClickListener secondBtnClickListener) {
		super(context, R.layout.pp_row_common_2button);
		this.firstButtonText = firstButtonText;
		this.secondButtonText = secondButtonText;

		// The caller gets the button's parent view as the row and the button's tag, which
		// setItemContent set from the current item before the button could be clicked.
		this.firstListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstBtnClickListener.onClick((View) v.getParent(), v.getTag());
			}
		};
		this.secondListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				secondBtnClickListener.onClick((View) v.getParent(), v.getTag());
			}
		};
	}

	@Override
	protected void setItemContent(final int position, final View view, final T item) {
		// The Tag caches the child views once per inflated row, so rebinding a recycled row skips
		// the findViewById lookups.
		PPCommon2ButtonAdapter.Tag tag = (PPCommon2ButtonAdapter.Tag) view.getTag();
		if (tag == null) {
			tag = new PPCommon2ButtonAdapter.Tag(view);
			view.setTag(tag);
		}
		PPImage icon = item.getIcon();
		if (icon == null) {
			// A row whose ImageView still holds a drawable keeps it visible even when the item has
			// no icon.
			if (tag.imageView.getDrawable() == null) {
				tag.imageView.setVisibility(View.GONE);
			}
			tag.imageView.setPressed(view.isPressed());
		} else {
			// When the icon finishes loading, the list is told its data changed so every visible
			// row calls getIcon again.
			tag.imageView.setVisibility(View.VISIBLE);
			tag.imageView.setBackgroundDrawable(icon.getIcon(new PPImageCallback() {
				@Override
				public void onImageLoaded(BitmapDrawable drawable) {
					notifyDataSetChanged();
				}
			}));
		}

		if (item.getTopString() == null) {
			tag.textViewTop.setVisibility(View.GONE);
		} else {
			tag.textViewTop.setVisibility(View.VISIBLE);
			tag.textViewTop.setText(item.getTopString());
		}
		if (item.getBottomString(getContext()) == null) {
			tag.textViewBottom.setVisibility(View.GONE);
		} else {
			tag.textViewBottom.setVisibility(View.VISIBLE);
			tag.textViewBottom.setText(item.getBottomString(getContext()));
		}

		tag.firstButton.setText(firstButtonText);
		// Both buttons get the same item tag, so either callback receives the same object and only
		// the listener tells them apart.
		tag.firstButton.setTag(item.getButtonTagInfo());
		tag.firstButton.setOnClickListener(firstListener);

		tag.secondButton.setText(secondButtonText);
		tag.secondButton.setOnClickListener(secondListener);
		tag.secondButton.setTag(item.getButtonTagInfo());

		// Called last so it sees both buttons after their text, tag and listener are set.
		UIHelper.setLoading(layoutInflater, getContext().getResources(), view, item, position, getCount(),
				tag.firstButton, tag.secondButton);
	}

	/**
	 * Holds the row's child views, found by id in the constructor.
	 */
	static class Tag {
		final ImageView imageView;
		final TextView textViewTop;
		final TextView textViewBottom;
		final Button firstButton;
		final Button secondButton;

		Tag(View view) {
			imageView = (ImageView) view.findViewById(R.id.pp_image);
			textViewTop = (TextView) view.findViewById(R.id.pp_name);
			textViewBottom = (TextView) view.findViewById(R.id.pp_lastplayed);
			firstButton = (Button) view.findViewById(R.id.pp_first_button);
			secondButton = (Button) view.findViewById(R.id.pp_second_button);
		}
	}
}
