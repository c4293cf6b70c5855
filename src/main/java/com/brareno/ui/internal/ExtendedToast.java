/*
 * A Toast that tells a listener when it should have disappeared. show() posts a delayed message,
 * and when that message fires the OnToastListener is called if one is set.
 */
package com.brareno.ui.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

public class ExtendedToast extends Toast {
	public interface OnToastListener {
		void onFinishToast();
	}

	private OnToastListener toastListener;

	@Override
	public void show() {
		super.show();

		// The Handler binds to the calling thread's Looper, so show() must run on a thread that
		// has one.
		Handler finishHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (toastListener != null) {
					toastListener.onFinishToast();
				}
			}
		};
		finishHandler.sendEmptyMessageDelayed(0, getDelay());
	}

	/**
	 * LENGTH_SHORT gives 2000 ms and LENGTH_LONG gives 3500 ms. Any other duration gives 0, so the
	 * listener fires almost right after show().
	 */
	private int getDelay() {
		int result = 0;

		switch (super.getDuration()) {
		case Toast.LENGTH_SHORT:
			result = 2000;
			break;
		case Toast.LENGTH_LONG:
			result = 3500;
			break;
		}
		return result;
	}

	public void setOnToastListener(OnToastListener listener) {
		toastListener = listener;
	}

	public ExtendedToast(Context context) {
		super(context);
	}

	/**
	 * Sets the text on the given view, not on the toast's own view, then shows the toast.
	 */
	public void setText(TextView view, CharSequence text) {
		view.setText(text);
		show();
	}

}
