/*
 * Compound row that inflates its layout into itself, reads android:text and android:hint from the
 * XML attributes, and hands out its inner views so the dialogs using it read the value and show
 * the check icons and loading mark themselves.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;

/**
 * Input row of the membership dialogs: a label (android:text), the edit field (android:hint), the
 * OK and NO icons of a check and its loading mark. The icons and the loading mark start hidden.
 */
public class PPDialogEditItem extends LinearLayout {
	final TextView label;
	final EditText edit;
	final ImageView iconOK;
	final ImageView iconNO;
	final View loading;

	public PPDialogEditItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.pp_diag_edititem, this, true);

		label = (TextView) findViewById(R.id.diag_tv1);
		edit = (EditText) findViewById(R.id.diag_et1);
		iconOK = (ImageView) findViewById(R.id.diag_iv_check_ok);
		iconNO = (ImageView) findViewById(R.id.diag_iv_check_no);
		loading = findViewById(R.id.pp_edit_prog);

		// attrs is null when the row is built in code; with no text given, the label is removed
		// from the layout rather than left empty.
		String text = attrs == null ? null : Utility.getString(getResources(), attrs, "text");
		if (text != null) {
			label.setText(text);
		} else {
			label.setVisibility(View.GONE);
		}
		String hint = attrs == null ? null : Utility.getString(getResources(), attrs, "hint");
		if (hint != null) {
			edit.setHint(hint);
		}
		// The check views start gone so they take no space until a dialog shows one of them.
		iconOK.setVisibility(View.GONE);
		iconNO.setVisibility(View.GONE);
		loading.setVisibility(View.GONE);
	}

	public EditText getEdit() {
		return edit;
	}

	public String getEditVal() {
		return edit.getText().toString();
	}

	public ImageView getIconOK() {
		return iconOK;
	}

	public ImageView getIconNO() {
		return iconNO;
	}

	public View getLoading() {
		return loading;
	}
}
