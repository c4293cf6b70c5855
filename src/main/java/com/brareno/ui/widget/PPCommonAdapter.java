/*
 * Binds rows that show an optional icon and two optional text lines, with a view holder attached
 * to each row view. Subclasses change the layout, hide the arrow or hide the bottom line by
 * overriding the two boolean hooks. An icon callback that arrives late is applied only when the
 * ImageView still shows the same image.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.ui.R;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPImageCallback;

public class PPCommonAdapter<T extends PPCommonBaseItem> extends PPCommonBaseAdapter<T> {

	public PPCommonAdapter(Context context) {
		this(context, R.layout.pp_row_common);
	}
	
	/**
	 * Hook for subclasses. It is read only when a row's holder is first created, so its answer
	 * must not change per item.
	 */
	protected boolean showArrow() {
		return true;
	}

	public PPCommonAdapter(Context context, int layout) {
		super(context, layout);
	}

	/**
	 * Hook for subclasses. Returning false hides the bottom line on every row, even when the item
	 * supplies text.
	 */
	protected boolean showBottom() {
		return true;
	}

	protected Tag getTagFromView(View view) {
		Tag tag = (Tag) view.getTag();
		if (tag == null) {
			tag = new Tag(view);
			view.setTag(tag);
			// This runs only when the holder is created, so a recycled view keeps the disabled
			// state and the hidden arrow without being rebound.
			if (!showArrow()) {
				View ivArrow = view.findViewById(R.id.pp_row_arrow);
				view.setEnabled(false);
				if (ivArrow != null) {
					ivArrow.setVisibility(View.GONE);
				}
			}
		}
		return tag;
	}

	@Override
	protected void setItemContent(final int position, final View view, final T item) {
		Tag tag = getTagFromView(view);

		final PPImage icon = item.getIcon();
		if (icon == null) {
			if (tag.imageView.getDrawable() == null) {
				tag.imageView.setVisibility(View.GONE);
			}
			tag.imageView.setPressed(view.isPressed());
		} else {
			final ImageView iv = tag.imageView;
			iv.setVisibility(View.VISIBLE);
			// The icon stored in the ImageView's tag marks which image the view currently shows. A
			// recycled view gets a new icon here, and a late callback from its old one is then
			// ignored.
			iv.setTag(icon);
			BitmapDrawable iconDrawable = icon.getIcon(new PPImageCallback() {
				PPImage cbIcon = icon;

				@Override
				public void onImageLoaded(BitmapDrawable drawable) {
					// The callback applies the image directly only when the view still belongs to
					// the same icon and the row is not at position 0. Otherwise it falls back to
					// requestInvalidate.
					if (cbIcon == iv.getTag() && position != 0) {
						iv.setBackgroundDrawable(drawable);
					} else {
						requestInvalidate();
					}
				}
			});

			// getIcon must return a drawable, since it is dereferenced here before the image has
			// loaded.
			iconDrawable.setDither(false);
			tag.imageView.setBackgroundDrawable(iconDrawable);
		}

		if (item.getTopString() == null) {
			tag.textViewTop.setVisibility(View.GONE);
		} else {
			tag.textViewTop.setText(item.getTopString());
			tag.textViewTop.setVisibility(View.VISIBLE);
		}
		// getBottomString is evaluated twice, once for the null test and once for the text.
		if (showBottom() && item.getBottomString(getContext()) != null) {
			tag.textViewBottom.setText(item.getBottomString(getContext()));
			tag.textViewBottom.setVisibility(View.VISIBLE);
		} else {
			tag.textViewBottom.setVisibility(View.GONE);
		}
	}

	public static class Tag {
		public final ImageView imageView;
		public final TextView textViewTop;
		public final TextView textViewBottom;

		public Tag(View view) {
			imageView = (ImageView) view.findViewById(R.id.pp_image);
			textViewTop = (TextView) view.findViewById(R.id.pp_name);
			textViewBottom = (TextView) view.findViewById(R.id.pp_lastplayed);
		}
	}
}
