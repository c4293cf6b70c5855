/*
 * Lists apps with an icon, a name and a second line, and shows the row arrow only for apps that
 * have achievements or a leaderboard. Rows without either are disabled. Each App is wrapped in a
 * PPGameItem with a shared default image and the icon size in pixels. Binding repeats the common
 * adapter's icon and text logic but sets the arrow and enabled state on every bind.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.core.internal.model.App;
import com.brareno.core.model.YN;
import com.brareno.ui.R;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPImageCallback;

public class PPGameAdapterForMemberShipApp extends PPCommonAdapter<PPGameItem> {
	Context ctx;
	BitmapDrawable defaultImg;
	int imgWidth;

	public PPGameAdapterForMemberShipApp(Context ctx) {
		super(ctx, R.layout.pp_row_common);
		this.ctx = ctx;
		defaultImg = new BitmapDrawable(BitmapFactory.decodeResource(ctx.getResources(),
				R.drawable.pp_loading_icon_game));
		// The pixel size of the app image dimension is passed to every PPGameItem created in add.
		this.imgWidth = getContext().getResources().getDimensionPixelSize(R.dimen.pp_img_app);
	}

	public void add(App app) {
		add(new PPGameItem(app, this.defaultImg, this.imgWidth));
	}

	@Override
	protected void setItemContent(final int position, final View view, final PPGameItem item) {
		Tag tag = (Tag) view.getTag();
		if (tag == null) {
			tag = new Tag(view);
		}

		final PPImage icon = item.getIcon();
		if (icon == null) {
			if (tag.imageView.getDrawable() == null) {
				tag.imageView.setVisibility(View.GONE);
			}
			tag.imageView.setPressed(view.isPressed());
		} else {
			final ImageView iv = tag.imageView;
			iv.setTag(icon);
			BitmapDrawable iconDrawable = icon.getIcon(new PPImageCallback() {
				PPImage cbIcon = icon;

				@Override
				public void onImageLoaded(BitmapDrawable drawable) {
					// The image is applied only if the ImageView still holds this icon and the row
					// is not at position 0. Otherwise requestInvalidate is called.
					if (cbIcon == iv.getTag() && position != 0) {
						iv.setBackgroundDrawable(drawable);
					} else {
						requestInvalidate();
					}
				}
			});
			iconDrawable.setDither(false);
			tag.imageView.setBackgroundDrawable(iconDrawable);
			// The view is made visible only after its background is set, so an empty icon frame is
			// never shown.
			tag.imageView.setVisibility(View.VISIBLE);
		}

		if (item.getTopString() == null) {
			tag.textViewTop.setVisibility(View.GONE);
		} else {
			tag.textViewTop.setText(item.getTopString());
			tag.textViewTop.setVisibility(View.VISIBLE);
		}

		if (showBottom() && item.getBottomString(getContext()) != null) {
			tag.textViewBottom.setText(item.getBottomString(getContext()));
			tag.textViewBottom.setVisibility(View.VISIBLE);
		} else {
			tag.textViewBottom.setVisibility(View.GONE);
		}

		// Both branches set the state on every bind, so a recycled row never keeps the previous
		// app's disabled or hidden arrow.
		if (!showArrow(item)) {
			view.setEnabled(false);
			tag.ivArrow.setVisibility(View.GONE);
		} else {
			view.setEnabled(true);
			tag.ivArrow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns false only when both flags are N. For example, achievement N with leaderboard Y
	 * gives true.
	 */
	protected boolean showArrow(PPGameItem item) {
		if (item.getApp().getAchievementYn() == YN.N && item.getApp().getLeaderboardYn() == YN.N) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Adds the arrow view to the common holder's three views, so the arrow can be toggled per
	 * item.
	 */
	public static class Tag {
		public final ImageView imageView;
		public final TextView textViewTop;
		public final TextView textViewBottom;
		public final ImageView ivArrow;

		public Tag(View view) {
			imageView = (ImageView) view.findViewById(R.id.pp_image);
			textViewTop = (TextView) view.findViewById(R.id.pp_name);
			textViewBottom = (TextView) view.findViewById(R.id.pp_lastplayed);
			ivArrow = (ImageView) view.findViewById(R.id.pp_row_arrow);

		}
	}

}
