/*
 * Builds a password-entry dialog on the shared pp_diag frame, with a title, a password field,
 * confirm, cancel and forget buttons. It also has an optional top banner, button and underlined
 * link that stay hidden until their setters run. Callers attach behavior by fetching views through
 * the getters. The dialog itself only wires cancel, makes the keyboard's Done action click
 * confirm, and starts with the keyboard hidden.
 */
package com.brareno.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.ui.R;

public class PasswordInputDiag extends Dialog {

	EditText passwdEt;
	
	public PasswordInputDiag(final Context context) {
		super(context, R.style.pp_dialog);
		setContentView(R.layout.pp_diag);
		
		// Dialog.setTitle(int) resolves the string and calls the overridden setTitle below, which
		// writes into the frame's head text view instead of a window title.
		setTitle(R.string.pp_payment_input_passwd_title);
		
		final ViewGroup contentView = (ViewGroup) findViewById(R.id.pp_diag_content);
		getLayoutInflater().inflate(R.layout.pp_diag_check_passwd, contentView);
		final LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.pp_diag_bottom);
		buttonLayout.setBackgroundResource(R.drawable.pp_diag_bottom_bg_1);
		
		getLayoutInflater().inflate(R.layout.pp_diag_check_passwd_btn, buttonLayout);
		passwdEt = (EditText) findViewById(R.id.pp_diag_check_passwd_password);
		passwdEt.setHint(R.string.pp_check_passwd_hint);
		
		findViewById(R.id.pp_diag_check_passwd_btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PasswordInputDiag.this.cancel();
			}
		});
		
		getPasswordEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Done goes through the confirm button's click listener, so any check attached
					// there also runs for Done; returning false leaves the editor event
					// unconsumed.
					getOkButton().performClick();
				}
				return false;
			}
		});
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	
	/**
	 * Shows the top banner across the full width. The content area's left padding is taken off the
	 * container and added as left and right margin to every other child. With padding 16, a child
	 * with 4px margins ends up at 20 on each side. Only the left padding is read, and a second
	 * call finds it already 0 and changes no margins.
	 */
	public void setTopText(String topText){
		View topView = findViewById(R.id.pp_diag_check_passwd_top);
		topView.setVisibility(View.VISIBLE);
		
		TextView textView = (TextView) findViewById(R.id.pp_diag_check_passwd_top_text);
		textView.setText(topText);
		
		ViewGroup contentView = (ViewGroup) findViewById(R.id.pp_diag_content);
		final int mg = contentView.getPaddingLeft();
		contentView.setPadding(0, 0, 0, 3);
		for(int i=0;i < contentView.getChildCount(); i++){
			View child = contentView.getChildAt(i);
			if(child == topView){
				continue;
			}
			// The cast requires every child except the banner to carry LinearLayout parameters.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
			lp.leftMargin = lp.leftMargin + mg;
			lp.rightMargin = lp.rightMargin + mg;
			child.setLayoutParams(lp);
		}
	}
	
	public void setOptionalButton(String text, View.OnClickListener listener){
		Button optionalBtn = (Button) findViewById(R.id.pp_diag_check_passwd_optional);
		optionalBtn.setVisibility(View.VISIBLE);
		optionalBtn.setOnClickListener(listener);
		optionalBtn.setText(text);
	}
	public void setOptionalLink(int text, View.OnClickListener listener){
		TextView optionalTv = (TextView) findViewById(R.id.pp_diag_check_passwd_optional_link);
		optionalTv.setVisibility(View.VISIBLE);
		// The string is wrapped in u tags and parsed as HTML so it is drawn underlined; any markup
		// already in the resource text is parsed as well.
		optionalTv.setText(Html.fromHtml(String.format("<u>%s</u>", getContext().getString(text))));
		optionalTv.setOnClickListener(listener);
	}

	@Override
	public void setTitle(CharSequence title) {
		final TextView titleTextView = (TextView) findViewById(R.id.pp_diag_head_txt);
		titleTextView.setText(title);
	}

	/**
	 * Looked up on every call rather than kept in a field like the password box.
	 */
	public Button getOkButton() {
		return (Button) findViewById(R.id.pp_diag_check_passwd_btn_confirm);
	}

	Button getPasswordForgetButton() {
		return (Button) findViewById(R.id.pp_diag_check_passwd_forget);
	}

	EditText getPasswordEditText() {
		return passwdEt;
	}
	TextView getContentView(){
		return (TextView) findViewById(R.id.pp_diag_check_passwd_content);
	} 
}
