/*
 * Draws a ListView as a rounded rectangle. It uses a rounded gray background and a flat pressed
 * and resting selector, and it clips children to a rounded path that is rebuilt whenever the size
 * changes. It also consumes clicks on positions past a PPListAdapter's item count.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brareno.core.LogLevel;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.R;

import java.lang.reflect.Method;

public class RoundedRectListView extends ListView {

	/**
	 * Shared by all instances, with -1 meaning not yet loaded, so only the first view constructed
	 * reads the dimension.
	 */
	private static float RADIUS = -1;
	private Path mClip;

	public RoundedRectListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (RADIUS < 0) {
			RADIUS = context.getResources().getDimensionPixelOffset(R.dimen.pp_listview_radius);
		}
		init();
	}

	private void init() {
		GradientDrawable gradient = new GradientDrawable();
		gradient.setCornerRadius(RADIUS);
		gradient.setColor(0xffF2F2F2);
		setBackgroundDrawable(gradient);

		// A transparent cache color hint keeps scrolling from painting a solid fill over the
		// rounded corners.
		setCacheColorHint(Color.TRANSPARENT);
		setVerticalFadingEdgeEnabled(false);

		// custom background for selectable item
		StateListDrawable drawable = new StateListDrawable();
		// Pressed and enabled rows get a darker solid gray, and the empty state set matches the
		// background color.
		drawable.addState(PRESSED_ENABLED_STATE_SET, new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0xffE6E6E6, 0xffE6E6E6 }));
		drawable.addState(EMPTY_STATE_SET, new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0xffF2F2F2, 0xffF2F2F2 }));
		setSelector(drawable);
		if (Build.VERSION.SDK_INT >= 9) {
			// setOverscrollFooter is only available from API 9, so it is called via reflection
			try {
				Method m = this.getClass().getMethod("setOverscrollFooter", new Class[] { Drawable.class });
				if (m != null) {
					// A null footer stops the overscroll footer from drawing. If lookup or
					// invocation fails, the error is ignored and the default footer stays.
					m.invoke(this, new Object[] { null });
				}
			} catch (Throwable e) {
			}
		}

	}

	protected void dispatchDraw(Canvas canvas) {
		// save and restore bracket the clip so it applies only while children draw. If clipPath
		// throws, for example while mClip is still null before the first onSizeChanged, the error
		// is logged only under debug logging and the children draw unclipped.
		canvas.save();
		try {
			canvas.clipPath(mClip);
		} catch (Throwable e) {
			if(PPCore.isLoggable(LogLevel.DEBUG)) {
				Log.d("pplus_temp", "clipPath failed:"+e.toString());
			}
		}
		super.dispatchDraw(canvas);
		canvas.restore();
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mClip = new Path();
		RectF patchRect = new RectF(0, 0, w, h);
		// For a 300x200 view with RADIUS 8, the clip is the rectangle from 0,0 to 300,200 with
		// 8-pixel corners.
		mClip.addRoundRect(patchRect, RADIUS, RADIUS, Path.Direction.CW);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		ListAdapter listAdapter = getAdapter();
		// clicks on positions past the adapter's items are consumed without a callback
		if (listAdapter instanceof PPListAdapter) {
			// With getItemCount() of 5, positions 0 through 4 reach the superclass, and position 5
			// or higher returns here.
			if (position >= ((PPListAdapter) listAdapter).getItemCount()) {
				return true;
			}
		}
		return super.performItemClick(view, position, id);
	}

}
