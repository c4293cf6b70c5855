package co.kr.tortara.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A Gallery whose scroll and fling gestures can go to a listener of the screen: an event goes to
 * the listener when it is set for that event, and on to the Gallery's own handling unless the
 * listener used it (returned true) or the Gallery's handling of that event is turned off.
 */
public class ExtGallery extends Gallery {

	private GestureDetector.SimpleOnGestureListener listener;
	private boolean listenScroll;
	private boolean listenFling;
	private boolean parentScroll = true;
	private boolean parentFling = true;

	public ExtGallery(Context context) {
		super(context);
	}

	public ExtGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setGestureListener(GestureDetector.SimpleOnGestureListener listener, boolean scroll, boolean fling) {
		this.listener = listener;
		this.listenScroll = scroll;
		this.listenFling = fling;
	}

	/** Whether the Gallery itself still scrolls and flings. */
	public void setParentListener(boolean scroll, boolean fling) {
		this.parentScroll = scroll;
		this.parentFling = fling;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (listener != null && listenScroll && listener.onScroll(e1, e2, distanceX, distanceY)) {
			return true;
		}
		return parentScroll && super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (listener != null && listenFling && listener.onFling(e1, e2, velocityX, velocityY)) {
			return true;
		}
		return parentFling && super.onFling(e1, e2, velocityX, velocityY);
	}
}
