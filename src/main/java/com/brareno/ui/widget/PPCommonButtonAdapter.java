/*
 * Binds a row that shows an optional icon, two optional text lines and one button with a fixed
 * label. The click listener and tag data for the button come from each item. Icon loading uses the
 * same stale-view check as the plain common adapter, comparing the icon stored in the ImageView's
 * tag.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPImageCallback;

public class PPCommonButtonAdapter<T extends PPCommonButtonItem> extends PPCommonBaseAdapter<T> {
	final CharSequence buttonText;
	final BitmapDrawable loadingDrawable;

	public PPCommonButtonAdapter(Context context, CharSequence buttonText) {
		super(context, R.layout.pp_row_common_button);
		this.buttonText = buttonText;
		this.loadingDrawable = new BitmapDrawable(
				BitmapFactory.decodeResource(getContext().getResources(), R.drawable.pp_loading_icon_small));
	}

	@Override
	protected void setItemContent(final int position, final View view, final T item) {
		// Reuses the holder cached on a recycled row and creates it only for a freshly inflated
		// view.
		PPCommonButtonAdapter.Tag tag = (PPCommonButtonAdapter.Tag) view.getTag();
		if (tag == null) {
			tag = new PPCommonButtonAdapter.Tag(view, item);
			view.setTag(tag);
		}
		final PPImage icon = item.getIcon();
		if (icon == null) {
			if (tag.imageView.getDrawable() == null) {
				tag.imageView.setVisibility(View.GONE);
			}
			tag.imageView.setPressed(view.isPressed());
		} else {
			final ImageView iv = tag.imageView;
			iv.setVisibility(View.VISIBLE);
			iv.setTag(icon);
			// The drawable returned at once is shown right away. The callback replaces it only if
			// the view still holds this icon and the row is not at position 0, and otherwise it
			// asks for an invalidation.
			iv.setBackgroundDrawable(icon.getIcon(new PPImageCallback() {
				PPImage cbIcon = icon;

				@Override
				public void onImageLoaded(BitmapDrawable drawable) {
					if (cbIcon == iv.getTag() && position != 0) {
						iv.setBackgroundDrawable(drawable);
					} else {
						requestInvalidate();
					}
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

		tag.button.setText(buttonText);
		// Unlike the two-button adapter, the listener is per item, so each row's click behavior is
		// whatever its item returns.
		tag.button.setOnClickListener(item.getButtonClickListener());
		tag.button.setTag(item.getButtonTagInfo());

		// Called after the button is configured, and it receives the row's position and the
		// current count.
		UIHelper.setLoading(layoutInflater, getContext().getResources(), view, item, position, getCount(), tag.button);
	}

	static class Tag {
		final ImageView imageView;
		final TextView textViewTop;
		final TextView textViewBottom;
		final Button button;

		Tag(View view, PPCommonButtonItem item) {
			imageView = (ImageView) view.findViewById(R.id.pp_image);
			textViewTop = (TextView) view.findViewById(R.id.pp_name);
			textViewBottom = (TextView) view.findViewById(R.id.pp_lastplayed);
			button = (Button) view.findViewById(R.id.pp_button);
		}
	}

	Object lock = new Object();
}
