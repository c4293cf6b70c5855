package com.brareno.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * List adapter whose rows are inflated from one layout; subclasses fill a row from its item.
 */
public abstract class PPCommonBaseAdapter<T> extends PPListAdapter<T> {
	final int layoutId;

	/**
	 * Set while a rebind is posted, so many image loads in a row redraw the list once.
	 */
	private final AtomicBoolean invalidateRequested = new AtomicBoolean(false);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public PPCommonBaseAdapter(Context context, int layoutId) {
		super(context, layoutId);
		this.layoutId = layoutId;
	}

	protected abstract void setItemContent(int position, View view, T item);

	@Override
	View getItemView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = layoutInflater.inflate(layoutId, parent, false);
		}
		setItemContent(position, view, getItem(position));
		return view;
	}

	/**
	 * Asks the list to bind its rows again, for a row whose image arrived after the row was reused.
	 */
	public void requestInvalidate() {
		if (!invalidateRequested.getAndSet(true)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					invalidateRequested.set(false);
					notifyDataSetChanged();
				}
			});
		}
	}
}
