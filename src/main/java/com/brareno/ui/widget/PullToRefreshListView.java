/*
 * A header row placed before the items carries the load-more UI, and a three-state field (pull,
 * release, refreshing) sets its text and whether the image or the progress shows. Touch moves the
 * state between pull and release; lifting in release, or tapping the header, calls refresh, which
 * tells the listener. onRefreshComplete goes back to pull, and its Date form also sets noMore,
 * which blocks refreshes and pull changes until a non-null date arrives.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brareno.ui.R;

import java.util.Date;

/**
 * List with a header row that loads more when the list is pulled down past the header, or when the
 * header is tapped. The owner calls onRefreshComplete when the load is done.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int STATE_PULL = 0;
	private static final int STATE_RELEASE = 1;
	private static final int STATE_REFRESHING = 2;

	private final View header;
	private final TextView headerText;
	private final View headerImage;
	private final ProgressBar headerProgress;
	private OnRefreshListener onRefreshListener;
	private int state = STATE_PULL;
	/**
	 * -1 means the gesture began with the header out of view, which turns pulling off for that
	 * gesture.
	 */
	private float downY = -1;
	private boolean noMore;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		headerImage = header.findViewById(R.id.pull_to_refresh_image);
		headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		header.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		addHeaderView(header);
		setState(STATE_PULL);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	private void setState(int newState) {
		state = newState;
		headerProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		headerImage.setVisibility(state == STATE_REFRESHING ? View.GONE : View.VISIBLE);
		// The text is made visible again here, undoing the hiding done by onRefreshComplete(null).
		headerText.setVisibility(View.VISIBLE);
		switch (state) {
		case STATE_RELEASE:
			headerText.setText(R.string.pp_pull_to_refresh_release);
			break;
		case STATE_REFRESHING:
			headerText.setText(R.string.pp_pull_to_refresh_refreshing);
			break;
		default:
			headerText.setText(R.string.pp_pull_to_refresh_pull);
		}
	}

	private void refresh() {
		// A tap or release during a refresh, or after the end was reached, does nothing.
		if (state != STATE_REFRESHING && !noMore) {
			setState(STATE_REFRESHING);
			if (onRefreshListener != null) {
				onRefreshListener.onRefresh();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Position 0 is the header row, so a pull counts only when it starts at the top.
			downY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// Pulled down by more than the header's height while the header is in sight.
			if (downY >= 0 && state != STATE_REFRESHING && !noMore) {
				// E.g. with an 80 px header and the finger down at y=100, moving to y=200 (100 >
				// 80) shows release, and back to y=150 shows pull again.
				setState(event.getY() - downY > header.getHeight() ? STATE_RELEASE : STATE_PULL);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (state == STATE_RELEASE) {
				refresh();
			}
			downY = -1;
			break;
		}
		// The event still goes to ListView so normal scrolling keeps working.
		return super.onTouchEvent(event);
	}

	public void onRefreshComplete() {
		setState(STATE_PULL);
	}

	/**
	 * A null date means nothing older is left, and the header's content is hidden.
	 */
	public void onRefreshComplete(Date before) {
		// Order matters: setState makes text and image visible, then the null case hides them
		// again.
		onRefreshComplete();
		noMore = before == null;
		if (before == null) {
			headerText.setVisibility(View.GONE);
			headerImage.setVisibility(View.GONE);
		}
	}
}
