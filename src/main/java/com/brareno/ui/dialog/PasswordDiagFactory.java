/*
 * Builds two password dialogs for an activity that manages its dialogs by id through showDialog
 * and dismissDialog. The reset dialog shows the logged-in member's email. On confirm, it shows the
 * loading dialog while the core sends a reset request, then either returns to the password-input
 * dialog by id or shows the failure dialog. The input dialog checks the typed password's length
 * before handing it to the caller's listener, and its forget button switches to the find-password
 * dialog id. Both dialogs consume every key except Back and Delete.
 */
package com.brareno.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;

public class PasswordDiagFactory {

	public static Dialog createSendPasswdMailDiag(final Activity activity, final int diagIdPasswordInput, final int diagIdLoading,
			final int diagIdFail){
		// Read once when the dialog is built; the same address is shown in the dialog and later
		// sent with the reset request.
		final String email = PPCore.getInstance().getLoginMember().getEmail();
		final SendPasswdDiag passwdDiag = new SendPasswdDiag(activity, email, diagIdPasswordInput);
		passwdDiag.getSendButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showDialog(diagIdLoading);
				PPCore.getInstance().resetPassword(new ApiCallbackAdapter<Boolean>(){
					@Override
					public void onError(Throwable e) {
						activity.dismissDialog(diagIdLoading);
						// On error the reset dialog is not dismissed, so it is still open under
						// the failure dialog.
						activity.showDialog(diagIdFail);
					};
					@Override
					public void onSuccess(Boolean result) {
						activity.dismissDialog(diagIdLoading);
						// The reset dialog is dismissed before the input dialog is shown again, so
						// only one of the two is open.
						passwdDiag.dismiss();
						activity.showDialog(diagIdPasswordInput);
					}
				}, email);
			}
		});
		passwdDiag.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Dialog's key listener runs before the views get the key, and returning true
				// consumes it. Only Back and Delete pass on, and Back still cancels the dialog,
				// which fires the cancel listener set in SendPasswdDiag.
				return (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_DEL);	
			}
		});
		return passwdDiag;
	}
	
	/**
	 * Reuses the shared pp_diag frame: it fills the head text, inflates the reset body into the
	 * content area and the button row into the bottom bar, then relabels the send button as
	 * confirm.
	 */
	static class SendPasswdDiag extends Dialog {
		
		Button sendBtn;
		public SendPasswdDiag(final Activity context, String email, final int diagIdPasswordInput) {
			super(context, R.style.pp_dialog);
			setContentView(R.layout.pp_diag);
			
			final TextView titleTextView = (TextView) findViewById(R.id.pp_diag_head_txt);
			titleTextView.setText(getContext().getString(R.string.pp_reset_passwd));
			
			final ViewGroup contentView = (ViewGroup) findViewById(R.id.pp_diag_content);
			getLayoutInflater().inflate(R.layout.pp_diag_reset_passwd_exist, contentView);
			final LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.pp_diag_bottom);
			
			getLayoutInflater().inflate(R.layout.pp_diag_reset_passwd_btn, buttonLayout);
			sendBtn = (Button) findViewById(R.id.pp_diag_reset_passwd_send_code);
			sendBtn.setText(R.string.pp_confirm);
			
			final TextView emailTv = (TextView) findViewById(R.id.pp_member_email);
			emailTv.setText(email);
			
			// Backing out of the reset dialog reopens the password-input dialog by id, so the user
			// is not left with no dialog.
			setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					SendPasswdDiag.this.dismiss();
					context.showDialog(diagIdPasswordInput);
				}
			});
		}
		
		Button getSendButton(){
			return sendBtn;
		}
	}
	
	public static PasswordInputDiag createPasswdInputDiag(final Activity activity,
			final int diagIdPasswordFind, final String content, final boolean contentCenter, final OnPasswordCheckListener listener,
			final DialogInterface.OnCancelListener cancelListener){
		final PasswordInputDiag passwdDiag = new PasswordInputDiag(activity);
		passwdDiag.getOkButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = passwdDiag.getPasswordEditText().getText().toString(); 
				// Only length is checked: five characters or fewer show a toast and keep the
				// dialog open, while "123456" goes on to the listener.
				if (password.length() < 6) {
					Toast.makeText(activity, R.string.pp_signup_pass_wrong, Toast.LENGTH_SHORT).show();
					return;
				}
				// The keyboard is hidden before the listener gets the password; this click never
				// dismisses the dialog, so closing it is up to the listener.
				UIHelper.hideKeyboard(activity, passwdDiag.getPasswordEditText().getWindowToken());
				listener.onCheck(password);
			}
		});
		passwdDiag.getPasswordForgetButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				passwdDiag.dismiss();
				activity.showDialog(diagIdPasswordFind);
			}
		});
		// The in-dialog cancel button calls cancel(), and Back also cancels, so both reach the
		// caller's listener.
		passwdDiag.setOnCancelListener(cancelListener);
		passwdDiag.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_DEL);	
			}
		});
		TextView contentView = passwdDiag.getContentView();
		contentView.setText(content);
		if(!contentCenter){
			// The cast requires the content text to sit inside a LinearLayout; only when not
			// centered is its gravity switched to left.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
			lp.gravity = Gravity.LEFT;
			contentView.setLayoutParams(lp);
		}
		return passwdDiag;
	}

	public interface OnPasswordCheckListener {
		void onCheck(String password);
	}
}
