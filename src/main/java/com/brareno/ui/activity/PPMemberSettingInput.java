/*
 * Lets the user change one member attribute (email, nickname or password), picked by the
 * "ATTR_CODE" extra and prefilled from "ATTR_VALUE". init maps the code to a mode, sets up the
 * input field from MemberAttributeExt, and wires the confirm button. The button checks the format
 * locally. Email and nickname then go through a server duplicate check before the update; password
 * goes straight to the update. For email and password, onPostResume asks for the current password
 * until checkPassword verifies it into inputPassword, which every update call sends. A successful
 * update returns RESULT_OK and finishes.
 */
package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.MemberAttirbuteDupCheckResult;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberValidator;
import com.brareno.ui.R;
import com.brareno.ui.dialog.PasswordDiagFactory;
import com.brareno.ui.internal.NonSpaceInputFilter;
import com.brareno.ui.internal.UIHelper;

public class PPMemberSettingInput extends PPTitleActivity {

	/**
	 * Ids for the managed dialogs built in onCreateDialog; several are also passed to
	 * PasswordDiagFactory so its dialogs can open or close one another.
	 */
	private final int DIAG_LOADING = 888;
	private final int DIAG_CHECK_PASSWORD = 890;
	private final int DIAG_FIND_PASSWORD = 892;
	private final int DIAG_CHECK_PASSWORD_FAIL = 894;
	private final int DIAG_SEND_PASSWORD_MAIL_FAIL = 896;
	private final int DIAG_CHECK_PASSWORD_WRONG = 898;

	MemberAttribute mode;
	EditText inputEt;
	String prevVal;
	int reqKey = -1;
	/**
	 * Current password once the server accepts it; while null, onPostResume shows the prompt again
	 * for email and password modes.
	 */
	String inputPassword = null;
	Button btn;

	/**
	 * Maps the three setting request codes to attributes; any other code gives null, so callers
	 * must send one of these codes.
	 */
	private MemberAttribute getMode(int key) {
		switch (key) {
		case UIHelper.REQ_CODE_MEMBER_SET_EMAIL:
			return MemberAttribute.EMAIL;
		case UIHelper.REQ_CODE_MEMBER_SET_PASSWORD:
			return MemberAttribute.PASSWORD;
		case UIHelper.REQ_CODE_MEMBER_SET_NICK:
			return MemberAttribute.NICKNAME;
		default:
			return null;
		}
	}

	/**
	 * Prefills the field, then sets title, hint and input type from the mode's MemberAttributeExt
	 * entry before adding mode-specific filters.
	 */
	private void initInputEt(boolean isLandscape, TextView warn) {
		// Applied only in portrait, so the keyboard does not replace the screen with its own
		// full-screen editor.
		if (!isLandscape)
			inputEt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		inputEt.append(getIntent().getExtras().getString("ATTR_VALUE"));

		MemberAttributeExt memberExt = MemberAttributeExt.getMemberAttributeExt(mode);
		this.setTitle(getString(R.string.pp_change,
				getString(memberExt.titleResId)));
		inputEt.setHint(getString(isLandscape ? memberExt.hintResIdLand
				: memberExt.hintResIdPort));
		inputEt.setInputType(memberExt.inputType);

		switch (mode) {
		case EMAIL:
			inputEt.setFilters(new InputFilter[] { new NonSpaceInputFilter() });
			break;
		case NICKNAME:
			// Nicknames are capped at 12 characters and may not contain spaces.
			inputEt.setFilters(new InputFilter[] {
					new InputFilter.LengthFilter(12),
					new NonSpaceInputFilter() });
			break;
		case PASSWORD:
			inputEt.setTransformationMethod(new PasswordTransformationMethod());
			// The prefilled value is cleared for passwords, so the user always types a new one.
			inputEt.setText("");
			inputEt.setTypeface(Typeface.DEFAULT);
			break;
		}

		inputEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard's Done action runs the same handler as the confirm button;
				// returning false leaves the default editor handling in place.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					btn.performClick();
				}
				return false;
			}
		});
	}

	private boolean isLandscape() {
		int screenOrientation = UIHelper.getScreenOrientation(this);
		return (screenOrientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	@Override
	void init() {
		boolean isLandscape = isLandscape();
		TextView warn = (TextView) findViewById(R.id.pp_setting_input_warn);
		btn = (Button) findViewById(R.id.pp_setting_btn_confirm);

		int key = getIntent().getExtras().getInt("ATTR_CODE");
		// mode must be set before initInputEt, which switches on it.
		mode = getMode(key);

		// In landscape the warning is hidden for every mode; in portrait only email hides it,
		// below.
		if (isLandscape)
			warn.setVisibility(View.GONE);

		inputEt = (EditText) findViewById(R.id.pp_setting_input);
		initInputEt(isLandscape, warn);

		switch (mode) {
		case EMAIL:
			warn.setVisibility(View.GONE);
			break;
		case NICKNAME:
			warn.setText(R.string.pp_signup_nick_wrong_length);
			break;
		case PASSWORD:
			warn.setText(R.string.pp_signup_pass_wrong);
		}

		btn.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("incomplete-switch")
			@Override
			public void onClick(View v) {
				// Disabled to block repeated submits; re-enabled on a format failure here, or by
				// whichever callback ends the request.
				btn.setEnabled(false);
				final String editedValue = inputEt.getText().toString();

				if (!MemberValidator.isValidMemberAttrFormat(mode, editedValue)) {
					UIHelper.showConfirmDiag(PPMemberSettingInput.this,
							getFormatWarningMsg(mode));
					btn.setEnabled(true);
				} else {
					// Email and nickname must pass the duplicate check first; for nickname,
					// inputPassword stays null because no prompt is shown.
					switch (mode) {
					case NICKNAME:
					case EMAIL:
						PPCore.getInstance()
								.checkDuplicate(new DuplicationValueCallback(editedValue), mode, editedValue);
						break;
					case PASSWORD:
						PPCore.getInstance().updateMemberAttr(
								new ChangeValueCallback(), mode, editedValue, inputPassword);
						break;
					}
				}
			}

		});

		stopLoadingSplash();
	}

	protected String getFormatWarningMsg(MemberAttribute mode) {
		String warnMsg = "";
		switch (mode) {
		case EMAIL:
			warnMsg = getString(R.string.pp_err_format_email);
			break;
		case NICKNAME:
			warnMsg = getString(R.string.pp_err_format_nickname);
			break;
		case PASSWORD:
			warnMsg = getString(R.string.pp_err_format_password);
			break;
		}
		return warnMsg;
	}

	/**
	 * Keeps the value that was checked, so the later update sends that value even if the field is
	 * edited meanwhile.
	 */
	private final class DuplicationValueCallback extends ApiCallbackAdapter<MemberAttirbuteDupCheckResult> {
		private final String editValue;

		private DuplicationValueCallback(String edit) {
			editValue = edit;
		}

		@Override
		public final void onError(Throwable e) {
			btn.setEnabled(true);
			UIHelper.showConfirmDiag(PPMemberSettingInput.this,
					getString(R.string.pp_err_update_member_setting));
		}
		
		@Override
		public final void onSuccess(MemberAttirbuteDupCheckResult result) {
			btn.setEnabled(true);
			// AVAILABLE starts the update; NGWORD shows the banned-word message; any other result
			// is treated as already taken, with the message chosen by mode.
			if (result == MemberAttirbuteDupCheckResult.AVAILABLE) {
				
				PPCore.getInstance().updateMemberAttr(
						new ChangeValueCallback(), mode, editValue, inputPassword);
				
			} else if (result == MemberAttirbuteDupCheckResult.NGWORD) {
				UIHelper.showConfirmDiag(PPMemberSettingInput.this,
						getString(R.string.pp_signup_nick_wrong_ngword_diag));
			} else {
				int msg = (mode == MemberAttribute.EMAIL ? R.string.pp_signup_email_wrong_already
						: R.string.pp_signup_nick_wrong_already_diag);
				UIHelper.showConfirmDiag(PPMemberSettingInput.this,
						getString(msg));
			}
		}
	}

	/**
	 * Shared by both update paths: onPrepare shows the loading dialog, success returns RESULT_OK
	 * and closes the screen, and an error clears loading and passes it to gotoError.
	 */
	private final class ChangeValueCallback extends ApiCallbackAdapter<Boolean> {
		@Override
		public final void onError(Throwable e) {
			removeDialog(DIAG_LOADING);
			btn.setEnabled(true);
			gotoError(e);
		}

		@Override
		public final void onPrepare() {
			  showDialog(DIAG_LOADING);
		}
		@Override
		public final void onSuccess(Boolean result) {
			removeDialog(DIAG_LOADING);
			btn.setEnabled(true);
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onPostResume() {

		super.onPostResume();

		// Runs on every resume, so the password prompt comes back until a password has been
		// verified.
		if (inputPassword == null
				&& (mode == MemberAttribute.EMAIL || mode == MemberAttribute.PASSWORD))
			showDialog(DIAG_CHECK_PASSWORD);
		
		// Only nickname mode has no prompt, so it can take focus and open the keyboard at once.
		if (mode == MemberAttribute.NICKNAME) {
			inputEt.requestFocus();
			UIHelper.showKeyboard(PPMemberSettingInput.this,
			inputEt.getWindowToken(), inputEt);			
		}
		
	}

	/**
	 * Verifies the current password with the server. An API_ERR_AUTH_MEMBER failure shows the
	 * wrong-password dialog, and other errors show the general error dialog. A false result shows
	 * the same wrong-password text and leaves the prompt open for another try.
	 */
	protected void checkPassword(final String password) {
		PPCore.getInstance().checkPassword(new ApiCallbackAdapter<Boolean>() {
			@Override
			public void onError(Throwable e) {
				dismissDialog(DIAG_LOADING);
				if (e instanceof ApiFailException && ((ApiFailException) e).resultCode == ErrorCode.API_ERR_AUTH_MEMBER)
					showDialog(DIAG_CHECK_PASSWORD_FAIL);
				else
					showErrorDialog(e);
			}

			@Override
			public void onPrepare() {
				showDialog(DIAG_LOADING);
			};

			@Override
			public void onSuccess(Boolean result) {
				dismissDialog(DIAG_LOADING);
				if (result) {
					// removeDialog instead of dismissDialog, so the prompt is rebuilt fresh if it
					// is shown again.
					removeDialog(DIAG_CHECK_PASSWORD);
					inputPassword = password;
					inputEt.requestFocus();
				} else {
					showDialog(DIAG_CHECK_PASSWORD_WRONG);
				}
			}
		}, password);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case DIAG_CHECK_PASSWORD:
			// The prompt is not cancelable; if it is cancelled anyway, the listener below leaves
			// the screen through onBackPressed.
			boolean canCancel = false;

			// Gets DIAG_FIND_PASSWORD so it can open the send-password-mail dialog, which in turn
			// gets the ids to reopen this prompt, show loading and report a mail failure.
			dialog = PasswordDiagFactory
					.createPasswdInputDiag(
							PPMemberSettingInput.this,
							DIAG_FIND_PASSWORD,
							getString(mode == MemberAttribute.EMAIL ? R.string.pp_check_passwd_content_email
									: R.string.pp_check_passwd_content_passwd),
							canCancel, new PasswordDiagFactory.OnPasswordCheckListener() {

								@Override
								public void onCheck(String password) {
									checkPassword(password);
								}
							}, new Dialog.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									onBackPressed();
								}
							});
			break;
		case DIAG_CHECK_PASSWORD_FAIL:
			dialog = UIHelper
					.makeConfirmDiag(
							PPMemberSettingInput.this,
							getString(R.string.pp_check_passwd_wrong_passwd));
			break;
		case DIAG_FIND_PASSWORD:
			dialog = PasswordDiagFactory.createSendPasswdMailDiag(
					PPMemberSettingInput.this, DIAG_CHECK_PASSWORD,
					DIAG_LOADING, DIAG_SEND_PASSWORD_MAIL_FAIL);
			break;
		case DIAG_SEND_PASSWORD_MAIL_FAIL:
			dialog = UIHelper
					.makeConfirmDiag(
							PPMemberSettingInput.this,
							getString(R.string.pp_err_message_fail));
			break;
		case DIAG_CHECK_PASSWORD_WRONG:
			dialog = UIHelper
					.makeConfirmDiag(
							PPMemberSettingInput.this,
							getString(R.string.pp_check_passwd_wrong_passwd));
			break;
		case DIAG_LOADING:
			dialog = UIHelper.getLoadingDiag(this, R.string.pp_progress);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	int getContentId() {
		return R.layout.pp_member_setting_input;
	}

	@Override
	protected void reloadData() {

	}

	/**
	 * UI resources per attribute: title, landscape hint, portrait hint and input type. Constant
	 * names must match MemberAttribute names, because lookup goes by name; e.g. NICKNAME gives
	 * title pp_nickname, portrait hint pp_nickname and plain text input.
	 */
	enum MemberAttributeExt {

		EMAIL(R.string.pp_email, R.string.pp_member_input_email,
				R.string.pp_blank, InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
		NICKNAME(R.string.pp_nickname, R.string.pp_member_input_nick,
				R.string.pp_nickname, InputType.TYPE_CLASS_TEXT),
		PASSWORD(R.string.pp_password, R.string.pp_member_input_pass,
				R.string.pp_password, InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD
						| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		int titleResId;
		int hintResIdLand;
		int hintResIdPort;
		int inputType;

		MemberAttributeExt(int titleResId, int hintResIdLand,
				int hintResIdPort, int inputType) {
			this.titleResId = titleResId;
			this.hintResIdLand = hintResIdLand;
			this.hintResIdPort = hintResIdPort;
			this.inputType = inputType;
		}

		static MemberAttributeExt getMemberAttributeExt(
				MemberAttribute memberAttribute) {
			// valueOf throws IllegalArgumentException when no constant has the same name as
			// memberAttribute.
			return MemberAttributeExt.valueOf(memberAttribute.name());
		}
	}
}
