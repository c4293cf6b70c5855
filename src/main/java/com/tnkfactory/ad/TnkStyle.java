/*
 * Base style holding background and text settings for views, plus static helpers that build
 * backgrounds from PNG and nine-patch images packed as classpath resources. Those images are
 * decoded once and kept in bitmapCache or static drawable fields, with paddings scaled by the
 * device's screen scale. applyStyle sets a view's background from the first available source and
 * takes text color and size from the nearest ancestor style that defines them. writeToParcel and
 * the Parcel constructor carry the four int fields in matching order.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class TnkStyle {

	// predefined styles
	public static TnkStyle$AdWallStyle AdWall = new TnkStyle$AdWallStyle();


	private static final int[] statePressed = {android.R.attr.state_pressed};
	private static final int[] stateFocused = {android.R.attr.state_focused};
	private static final int[] emptyState = {};



	private static Rect listItemPadding = null;
	private static Drawable listHeaderBg = null;
	private static Rect boxPadding = null;
	private static Rect popPadding = null;
	private static Drawable greenBox = null;
	private static Drawable orangeBox = null;
	private static Drawable blueBox = null;
	private static Drawable greyBox = null;
	private static Drawable popBg = null;
	/**
	 * Maps a resource path to its decoded Bitmap; a failed decode is stored as null, so that path
	 * is decoded again on the next lookup.
	 */
	private static Map bitmapCache = new HashMap();

	public TnkStyle parent = null;

	public int background = 0; //  R.drawable.xx 형태로 사용...
	public int backgroundColor = 0;
	public int textColor = 0;
	public int textSize = 0;

	TnkStyle() {
	}

	private static Bitmap decodeResource(final Context context, final String file) {
		// Reads a file packed with the classes through the class loader, not an Android resource
		// id; a missing file gives null.
		InputStream in = context.getClassLoader().getResourceAsStream(file);
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in);
		}
		finally {
			try {
				in.close();
			}
			catch (IOException e) {
			}
		}
	}

	private static Drawable loadNinePatch(final Context context, final String file, final Rect padding) {
		Bitmap bitmap = (Bitmap) bitmapCache.get(file);

		if (bitmap == null) {
			bitmap = decodeResource(context, file);
			bitmapCache.put(file, bitmap);
		}
		final Drawable drawable;
		if (bitmap != null) {
			// The chunk embedded in the .9.png gives the stretch areas; each call wraps the cached
			// bitmap in a new drawable.
			byte[] c = bitmap.getNinePatchChunk();
			drawable = new NinePatchDrawable(bitmap, c, padding, null);
		}
		else {
			drawable = null;
		}
		return drawable;
	}

	protected static Drawable listItemBackground(final Context context) {
		if (listItemPadding == null) {
			float scale = DeviceInfo.getInstance(context).getScreenInfo().scale;
			// Padding of 17 by 14 scaled units, e.g. scale 1.5 gives 25 left and right and 21 top
			// and bottom after truncation.
			listItemPadding = new Rect((int)(17f * scale), (int)(14f*scale), (int)(17f * scale), (int)(14f*scale));
		}
		StateListDrawable d = new StateListDrawable();
		// Order matters: a StateListDrawable uses the first matching state, and the empty state
		// matches everything, so it must come last.
		d.addState(statePressed, loadNinePatch(context, "com/tnkfactory/res/list_item_down.9.png", listItemPadding));
		d.addState(stateFocused, loadNinePatch(context, "com/tnkfactory/res/list_item_down.9.png", listItemPadding));
		d.addState(emptyState, loadNinePatch(context, "com/tnkfactory/res/list_item_normal.9.png", listItemPadding));
		return d;
	}

	protected static Drawable listHeaderBackground(final Context context) {
		if (listHeaderBg == null) {
			final Bitmap bitmap = decodeResource(context, "com/tnkfactory/res/list_header_bg.png");
			listHeaderBg = new BitmapDrawable(bitmap);
		}
		return listHeaderBg;
	}

	protected static Drawable greenBoxBackground(final Context context) {
		if (greenBox == null) {
			// Once loaded, the same Drawable instance goes to every caller; if loading yields null
			// the field stays null and the next call tries again.
			greenBox = loadNinePatch(context, "com/tnkfactory/res/green_box.9.png", getBoxPadding(context));
		}
		return greenBox;
	}

	protected static Drawable orangeBoxBackground(final Context context) {
		if (orangeBox == null) {
			orangeBox = loadNinePatch(context, "com/tnkfactory/res/orange_box.9.png", getBoxPadding(context));
		}
		return orangeBox;
	}

	protected static Drawable blueBoxBackground(final Context context) {
		if (blueBox == null) {
			blueBox = loadNinePatch(context, "com/tnkfactory/res/blue_box.9.png", getBoxPadding(context));
		}
		return blueBox;
	}

	protected static Drawable greyBoxBackground(final Context context) {
		if (greyBox == null) {
			greyBox = loadNinePatch(context, "com/tnkfactory/res/grey_box.9.png", getBoxPadding(context));
		}
		return greyBox;
	}

	public static Drawable popBackground(final Context context) {
		if (popBg == null) {
			if (popPadding == null) {
				// 20 scaled units on every side, e.g. scale 1.5 gives 30.
				int p = (int) (DeviceInfo.getInstance(context).getScreenInfo().scale * 20f);
				popPadding = new Rect(p, p, p, p);
			}
			popBg = loadNinePatch(context, "com/tnkfactory/res/pop_bg.9.png", popPadding);
		}
		return popBg;
	}

	public static Drawable popCloseIcon(final Context context) {
		Bitmap bitmap = (Bitmap) bitmapCache.get("com/tnkfactory/res/pop_close.png");
		if (bitmap == null) {
			bitmap = decodeResource(context, "com/tnkfactory/res/pop_close.png");
			bitmapCache.put("com/tnkfactory/res/pop_close.png", bitmap);
		}
		return (bitmap != null) ? new BitmapDrawable(bitmap)  : null;
	}

	private static Rect getBoxPadding(final Context context) {
		if (boxPadding == null) {
			float scale = DeviceInfo.getInstance(context).getScreenInfo().scale;
			// 6 horizontal and 2 vertical scaled units, e.g. scale 2 gives 12 and 4.
			int p = (int) (6f * scale);
			int p2 = (int) (2f * scale);
			boxPadding = new Rect(p, p2, p, p2);
		}
		return boxPadding;
	}


	protected Drawable createBackground(final Context context) {
		return null;
	}

	protected final void applyStyle(final View view) {

		// Background source by priority: resource id, then color, then createBackground; zero
		// means unset, so a color of exactly 0 is never applied here.
		if (background != 0) {
			view.setBackgroundResource(background);
		}
		else if (backgroundColor != 0) {
			view.setBackgroundColor(backgroundColor);
		}
		else {
			Context context = view.getContext();
			// The base createBackground returns null, so only overriding subclasses get past this
			// check.
			if (createBackground(context) != null) {
				view.setBackgroundDrawable(createBackground(context));
			}
		}

		if (view instanceof TextView) {
			// walk up to the nearest style that defines a value
			TnkStyle s = this;
			// Stops at the first style with a nonzero color or at the root, whose value is used
			// even if zero; e.g. a child with textColor 0 under AdWall gets 0xff000000.
			while (s.parent != null && s.textColor == 0) {
				s = s.parent;
			}
			TextView tv = (TextView) view;
			tv.setTextColor(s.textColor);

			s = this;
			while (s.parent != null && s.textSize <= 0) {
				s = s.parent;
			}
			tv.setTextSize(s.textSize);
		}
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(background);
		out.writeInt(backgroundColor);
		out.writeInt(textColor);
		out.writeInt(this.textSize);
	}

	TnkStyle(Parcel in) {
		background = in.readInt();
		backgroundColor = in.readInt();
		textColor = in.readInt();
		textSize = in.readInt();
	}

}
