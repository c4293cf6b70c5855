package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;

/**
 * Title bar of a screen: the title text and an optional button on the right, hidden until it is
 * given a text or a listener. The title may be set in the layout with android:text.
 */
public class PPTitle extends RelativeLayout {
	TextView textView;
	Button button;

	public PPTitle(Context context) {
		this(context, null);
	}

	public PPTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.pp_widget_title, this, true);
		textView = (TextView) findViewById(R.id.pp_title_text);
		button = (Button) findViewById(R.id.pp_title_btn);

		if (attrs != null) {
			String text = Utility.getString(getResources(), attrs, "text");
			if (text != null) {
				textView.setText(text);
			}
		}
	}

	public void setText(String text) {
		textView.setText(text);
	}

	public Button getButton() {
		return button;
	}

	public void setButtonText(String text) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
	}

	public void setButtonClickListener(View.OnClickListener listener) {
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
	}
}
