/*
 * Backs an ArrayAdapter with a paging "more" row that is appended after the last item whenever
 * another page exists. Tapping that row passes the stored next-page parameter to the listener, and
 * a MoreApiCallback then appends the page's items, stores the next parameter and refreshes once.
 * Removing an item moves the next-page start back by one so later fetches do not skip a row. An
 * optional observer resizes the ListView to its rows and hides it, along with registered views,
 * when the adapter is empty.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PPListAdapter<T> extends ArrayAdapter<T> {
	private View viewMore;
	/**
	 * True while a next page exists. It adds the extra "more" row to getCount.
	 */
	private AtomicBoolean haveMore = new AtomicBoolean(false);
	OnMoreListener onMoreListener = null;
	List<View> emptyGoneViews = Util.newList();
	private PagingParam nextPaging = null;
	/**
	 * Set when a more-row tap starts a fetch and cleared by MoreApiCallback on success or error,
	 * so repeated taps do not start parallel fetches.
	 */
	AtomicBoolean isLoadingMore = new AtomicBoolean(false);

	final LayoutInflater layoutInflater;

	public PPListAdapter(Context context, int layoutId) {
		super(context, layoutId, new ArrayList<T>());
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Inner class, so it updates this adapter's loading flag, paging state and "more" row
	 * directly. Subclasses only implement addItem.
	 */
	public abstract class MoreApiCallback<Result> extends ApiCallbackAdapter<PagingList<Result>> {
		public abstract void addItem(List<Result> item);

		@Override
		public void onError(Throwable e) {
			isLoadingMore.set(false);
			stopMoreLoading();
		}

		@Override
		public void onPrepare() {
			showMoreLoading();
		}

		@Override
		public void onSuccess(PagingList<Result> result) {
			isLoadingMore.set(false);
			// Auto-notify is switched off so the whole page of adds causes a single refresh at the
			// final notifyDataSetChanged.
			setNotifyOnChange(false);
			addItem(result.getList());
			setPagingParam(result.nextPageParam());
			stopMoreLoading();
			notifyDataSetChanged();
		}
	}

	public void addEmptyGoneView(View view) {
		emptyGoneViews.add(view);
	}

	@Override
	public int getCount() {
		int count = super.getCount();
		// For example, with 20 items and a next page, the count is 21 and position 20 is the
		// "more" row.
		return count + (haveMore.get() ? 1 : 0);
	}

	public int getItemCount() {
		return super.getCount();
	}

	abstract View getItemView(int position, View convertView, ViewGroup parent);

	@Override
	public int getItemViewType(int position) {
		// The "more" row gets IGNORE_ITEM_VIEW_TYPE, so the list never recycles it into a normal
		// item position.
		return position == super.getCount() ? IGNORE_ITEM_VIEW_TYPE : super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == super.getCount() && haveMore.get()) {
			if (viewMore == null) {
				initViewMore(parent);
			}
			return viewMore;
		}
		// A "more" view passed back for reuse is dropped, so getItemView never rebinds it as an
		// item row.
		if (this.viewMore == convertView) {
			convertView = null;
		}

		convertView = getItemView(position, convertView, parent);

		return convertView;
	}

	public View getViewMore() {
		return viewMore;
	}

	@Override
	public int getViewTypeCount() {
		// The extra type accounts for the "more" row.
		return super.getViewTypeCount() + 1;
	}

	private void initViewMore(ViewGroup parent) {
		viewMore = layoutInflater.inflate(R.layout.pp_row_more, parent, false);
		viewMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onMoreListener != null) {
					// getAndSet claims the flag atomically, so only the first tap of a burst
					// requests the next page.
					if (!isLoadingMore.getAndSet(true)) {
						if (nextPaging != null) {
							onMoreListener.onMore(nextPaging);
						}
					}
				}
			}
		});
	}

	public boolean isRowHasSameHeight() {
		return true;
	}

	@Override
	public void remove(T object) {
		super.remove(object);

		// Removing one item shifts later items back by one. A next start of 11 becomes 10, so the
		// next page begins at the first item not yet loaded.
		if (nextPaging != null) {
			nextPaging = new PagingParam(nextPaging.start - 1, nextPaging.size);
			// With a next page pending, getCount includes the "more" row, so a value of 1 means
			// that row is all that is left.
			if (getCount() == 1 && onMoreListener != null) {
				// 한 줄 남았을 때 (more 버튼)
				onMoreListener.onMore(nextPaging);
			}
		}
	}

	public void setListViewHeightAutoChange(final ListView lv) {
		setNotifyOnChange(false);
		// isEmpty relies on getCount, so a list holding only the "more" row still counts as
		// non-empty and stays visible.
		registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				final int visibility;
				if (isEmpty()) {
					visibility = View.GONE;
				} else {
					visibility = View.VISIBLE;
				}
				lv.setVisibility(visibility);
				for (View view : emptyGoneViews) {
					view.setVisibility(visibility);
				}
				if (!isEmpty()) {
					Utility.setListViewHeightBasedOnChildren(lv, isRowHasSameHeight());
				}
			}
		});

	}

	public void setOnMoreListener(OnMoreListener onMoreListener) {
		this.onMoreListener = onMoreListener;
	}

	public void setPagingParam(PagingParam next) {
		// A next start above 1000 is treated as no further page. For example, start 1001 clears
		// paging and hides the "more" row.
		nextPaging = (next == null || 1000 < next.start) ? null : next;
		haveMore.set(nextPaging != null);
	}

	public void setViewMore(View viewMore) {
		this.viewMore = viewMore;
	}

	/**
	 * Requires a "more" view, either inflated by getView or set through setViewMore, before it is
	 * called.
	 */
	public void showMoreLoading() {
		getViewMore().findViewById(R.id.pp_row_more_tv).setVisibility(View.GONE);
		getViewMore().findViewById(R.id.pp_row_more_loading).setVisibility(View.VISIBLE);
	}

	public void stopMoreLoading() {
		getViewMore().findViewById(R.id.pp_row_more_tv).setVisibility(View.VISIBLE);
		getViewMore().findViewById(R.id.pp_row_more_loading).setVisibility(View.GONE);
	}

}
