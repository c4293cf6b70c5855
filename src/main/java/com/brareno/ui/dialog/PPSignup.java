/*
 * Shows the sign-up form with email, nickname and password fields, checks each field as the user
 * types, and registers the account when the user approves. Text watchers check each field's format
 * through MemberValidator. For email and nickname they then ask PPCore whether the value is
 * already taken, and the callback shows or hides the warning views and nickname icons. The approve
 * listener treats those warning views' visibility as shared state: a visible warning blocks
 * registration. After registering, the dialog moves on to adult approval or optional info. A
 * duplicate-account error makes it log in with the same credentials instead.
 */
package com.brareno.ui.dialog;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.MemberAttirbuteDupCheckResult;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberValidator;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.ui.R;
import com.brareno.ui.internal.NonSpaceInputFilter;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPDialogEditItem;

import java.util.ArrayList;

/**
 * brareno sign up page
 * 
 *
 * @see PPLoginDialog
 */
public class PPSignup extends PPLoginDialog {

	/**
	 * Bundle key under which onSaveInstanceState stores the three field values as one String
	 * array, ordered email, nick, pass, and from which onRestoreInstanceState reads them back by
	 * index.
	 */
	private static String BDL_KEY_VAL = "VALS";

	PPDialogEditItem email, nick, pass;

	TextView emailWarn, nickWarn, passWarn;

	Button loginBtn, apprvBtn, cancelBtn;

	TextView tv_eula, tv_eula_loc;
	
	Bundle openerBundle = null;

	/**
	 * Dialog id passed to showDialog when login after a duplicate register fails with
	 * API_ERR_AUTH_MEMBER; getErrorDiagMsgId maps it to the login-fail message.
	 */
	final int DIAG_LOGIN_ERROR = 931;

	@Override
	int getButtonId() {
		return R.layout.pp_diag_signup_btn;
	}

	@Override
	int getContentId() {
		return R.layout.pp_diag_signup;
	}

	@Override
	String getDiagTitle() {
		return Utility.getResourceSafely(getResources(), R.string.pp_signup);
	}

	/**
	 * Resolves the message for an error dialog id: DIAG_LOGIN_ERROR gets the login-fail string,
	 * and every other id is delegated to the parent dialog.
	 */
	@Override
	protected int getErrorDiagMsgId(int errorCode) {
		int msgId = 0;
		switch (errorCode) {
		case DIAG_LOGIN_ERROR:
			msgId = R.string.pp_login_fail;
			break;
		default:
			msgId = super.getErrorDiagMsgId(errorCode);
			break;
		}
		return msgId;
	}

	/**
	 * Back only navigates when this dialog was opened from PPFirstrunCheckPasswd, reopening that
	 * dialog; otherwise nothing happens and super is not called, so the dialog stays open.
	 */
	@Override
	public void onBackPressed() {
		if (getOpener().equals(PPFirstrunCheckPasswd.class.getName())) {
			DialogHelper.openDialog(this, PPFirstrunCheckPasswd.class, null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setWidget();

		// All three warnings start hidden. The approve button later reads their visibility as the
		// record of a failed check, so a warning left visible would block registration.
		emailWarn.setVisibility(View.GONE);
		nickWarn.setVisibility(View.GONE);
		passWarn.setVisibility(View.GONE);
		btnLayout.setBackgroundResource(R.drawable.pp_diag_bottom_bg_1);

		tv_eula = (TextView) findViewById(R.id.pp_diag_signup_eula);
		tv_eula_loc = (TextView) findViewById(R.id.pp_diag_signup_eula_loc);
		// Both agreement labels are underlined through an HTML u tag, and a click opens the
		// agreement text under the key "eula" or "eula_loc".
		tv_eula.setText(Html.fromHtml(String.format("<u>%s</u>", Utility.getResourceSafely(getResources(), R.string.pp_eula))));
		tv_eula.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showEula(PPSignup.this, "eula");
			}
		});
		tv_eula_loc.setText(Html.fromHtml(String.format("<u>%s</u>", Utility.getResourceSafely(getResources(), R.string.pp_eula_loc))));
		tv_eula_loc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showEula(PPSignup.this, "eula_loc");
			}
		});

		// The cancel button is made visible only in standalone configuration.
		if (PPCore.getInstance().getConfig().optionalConfig.isStandalone) {
			cancelBtn.setVisibility(View.VISIBLE);
		}

		// Listeners are attached last because they read the widget fields that setWidget filled in
		// above.
		setListener();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Setting the restored text fires the text watchers attached in onCreate, so a restore
		// also reruns the format checks and server duplicate checks.
		String[] vals = savedInstanceState.getStringArray(BDL_KEY_VAL);
		if (vals != null) {
			email.getEdit().setText(vals[0]);
			nick.getEdit().setText(vals[1]);
			pass.getEdit().setText(vals[2]);
		}
		// The cursor goes to the end of the email text whether or not values were restored.
		email.getEdit().setSelection(email.getEditVal().length());
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// The three current field values are packed into a separate bundle, which is merged into
		// the outgoing state before the parent saves its own.
		Bundle bdl = new Bundle();

		bdl.putStringArray(BDL_KEY_VAL, new String[] { email.getEditVal(), nick.getEditVal(), pass.getEditVal() });
		savedInstanceState.putAll(bdl);

		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Builds a fresh callback for each call, capturing the attribute, so email and nickname share
	 * one request path. The loading spinner and icons touched here belong to the nickname item
	 * even during an email check.
	 */
	final void checkDuplicate(String s, final MemberAttribute attribute) {
		ApiCallbackAdapter<MemberAttirbuteDupCheckResult> callback = new ApiCallbackAdapter<MemberAttirbuteDupCheckResult>() {

			@Override
			public void onError(Throwable e) {
				nick.getLoading().setVisibility(View.GONE);

				// Network failures (RequestFailException, TimeoutException) hide the warning, so a
				// lost connection does not block approval. Any other error shows the warning, and
				// for a nickname also the NO icon. The warning text is not changed, so it keeps
				// its previous text.
				if (!((e instanceof RequestFailException) || (e instanceof TimeoutException))) {

					if (attribute == MemberAttribute.NICKNAME) {
						nickWarn.setVisibility(View.VISIBLE);
						showNicknameCheckIcon(NICKNAME_SHOW_NO);
					} else
						emailWarn.setVisibility(View.VISIBLE);

				} else {
					if (attribute == MemberAttribute.NICKNAME)
						nickWarn.setVisibility(View.GONE);
					else
						emailWarn.setVisibility(View.GONE);
				}
			};

			@Override
			public void onPrepare() {
				// Before the request runs, the nickname spinner shows and both nickname icons are
				// cleared, whichever attribute is being checked.
				nick.getLoading().setVisibility(View.VISIBLE);
				nick.getIconNO().setVisibility(View.GONE);
				nick.getIconOK().setVisibility(View.GONE);
			};

			@Override
			public void onSuccess(MemberAttirbuteDupCheckResult result) {
				nick.getLoading().setVisibility(View.GONE);

				switch (attribute) {
				case NICKNAME:
					// A nickname counts as accepted only on AVAILABLE, which hides the warning and
					// shows the OK icon. DUPLICATE shows the already-used message. Any other
					// result leaves the warning and icons as they were.
					if (result == MemberAttirbuteDupCheckResult.AVAILABLE) {
						nickWarn.setVisibility(View.GONE);
						showNicknameCheckIcon(NICKNAME_SHOW_OK);
					} else if (result == MemberAttirbuteDupCheckResult.DUPLICATE) {
						nickWarn.setVisibility(View.VISIBLE);
						nickWarn.setText(getString(R.string.pp_signup_nick_wrong_already));
					}
					break;
				case EMAIL:
					// For email, AVAILABLE hides the warning, while INVALID and DUPLICATE show
					// different messages. The EMAIL case runs on into default, which only breaks.
					if (result == MemberAttirbuteDupCheckResult.AVAILABLE) {
						emailWarn.setVisibility(View.GONE);
					} else if (result == MemberAttirbuteDupCheckResult.INVALID) {
						emailWarn.setVisibility(View.VISIBLE);
						emailWarn.setText(getString(R.string.pp_signup_email_wrong));
					} else if (result == MemberAttirbuteDupCheckResult.DUPLICATE) {
						emailWarn.setVisibility(View.VISIBLE);
						emailWarn.setText(getString(R.string.pp_signup_email_wrong_already));
					}
				default:
					break;
				}
			}
		};

		PPCore.getInstance().checkDuplicate(callback, attribute, s.toString());
	}

	/**
	 * After each edit, a well-formed address hides the warning and calls checkDuplicate, while a
	 * malformed one shows the format warning without contacting the server. Here checkDuplicate
	 * does nothing, so a server check happens only in subclasses that override it, as setListener
	 * does.
	 */
	static class EamilTextWatcher implements TextWatcher {

		TextView emailWarn;

		public EamilTextWatcher(TextView emailWarn) {
			this.emailWarn = emailWarn;
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (MemberValidator.isValidMemberAttrFormat(MemberAttribute.EMAIL, s.toString())) {
				emailWarn.setVisibility(View.GONE);
				checkDuplicate(s.toString(), MemberAttribute.EMAIL);
			} else {
				emailWarn.setVisibility(View.VISIBLE);
				emailWarn.setText(R.string.pp_signup_email_wrong);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void checkDuplicate(String s, MemberAttribute attribute) {
		}
	}

	/**
	 * 닉네임 형식을 확인하는 텍스트 매니저입니다.
	 */
	private final class NickNameListener implements TextWatcher, View.OnFocusChangeListener {
		@Override
		public final void afterTextChanged(Editable s) {
			// Every edit with a valid nickname format triggers a server duplicate check. An
			// invalid one clears both icons and shows the length message without a request.
			String nick = s.toString();
			if (MemberValidator.isValidMemberAttrFormat(MemberAttribute.NICKNAME, nick)) {
				checkDuplicate(nick, MemberAttribute.NICKNAME);

			} else {
				showNicknameCheckIcon(NICKNAME_GONE);
				nickWarn.setVisibility(View.VISIBLE);
				nickWarn.setText(getString(R.string.pp_signup_nick_wrong_length));
			}
		}

		@Override
		public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public final void onFocusChange(View v, boolean hasFocus) {
			// Any focus change clears both icons. On leaving the field, a nickname of two or more
			// characters is checked again, so "ab" is sent to the server but "a" is not.
			showNicknameCheckIcon(NICKNAME_GONE);
			if (!hasFocus) {
				String nick = PPSignup.this.nick.getEdit().getText().toString();

				if (nick.length() > 1) {
					checkDuplicate(nick, MemberAttribute.NICKNAME);
				}
			}
		}

		@Override
		public final void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	/**
	 * Checks the password format locally with no server call. Pressing Done or Enter in the
	 * password field clicks approve, and returning false leaves the event for the default handling
	 * as well.
	 */
	static class PasswordListener implements TextWatcher, TextView.OnEditorActionListener {
		TextView passWarn;
		Button apprvBtn;

		public PasswordListener(TextView passWarn, Button apprvBtn) {
			this.passWarn = passWarn;
			this.apprvBtn = apprvBtn;
		}

		@Override
		public void afterTextChanged(Editable s) {
			String pass = s.toString();
			if (MemberValidator.isValidMemberAttrFormat(MemberAttribute.PASSWORD, pass)) {
				passWarn.setVisibility(View.GONE);
			} else {
				passWarn.setVisibility(View.VISIBLE);
				passWarn.setText(R.string.pp_signup_pass_wrong);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The event is null for many IME actions, so the key-code test is guarded and Done is
			// matched by actionId alone.
			if (actionId == EditorInfo.IME_ACTION_DONE
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				apprvBtn.performClick();
			}
			return false;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

	}

	private void setListener() {
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current state is registered under PPSignup's class before PPLogin opens.
				DialogHelper.registerBundle(PPSignup.class, getBundle());
				DialogHelper.openDialog(PPSignup.this, PPLogin.class, null);
			}
		});

		// The filter keeps spaces out of the email field.
		email.getEdit().setFilters(new InputFilter[] { new NonSpaceInputFilter() });
		email.getEdit().addTextChangedListener(new EamilTextWatcher(emailWarn) {
			@Override
			public void checkDuplicate(String s, MemberAttribute attribute) {
				PPSignup.this.checkDuplicate(s, MemberAttribute.EMAIL);
			}

			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				// Once the email contains "@" and the nickname is empty, the nickname is filled
				// with the part before the first "@", so "user@host" gives "user". The append goes
				// through the nickname's 12-character filter and fires NickNameListener, so the
				// filled-in value is checked at once. If the nickname is not empty, it is left
				// unchanged.
				if (s.toString().contains("@")) {
					if (nick.getEdit().length() == 0) {
						nick.getEdit().append(s.toString().substring(0, s.toString().indexOf("@")));
					}
				}
			}
		});

		NickNameListener NickNameListener = new NickNameListener();
		nick.getEdit().addTextChangedListener(NickNameListener);
		nick.getEdit().setOnFocusChangeListener(NickNameListener);
		// Nicknames are cut to 12 characters and may not contain spaces.
		nick.getEdit().setFilters(new InputFilter[] { new InputFilter.LengthFilter(12), new NonSpaceInputFilter() });

		// One listener instance handles both the password text changes and the keyboard action.
		PasswordListener PasswordListener = new PasswordListener(passWarn, apprvBtn);
		pass.getEdit().addTextChangedListener(PasswordListener);
		pass.getEdit().setOnEditorActionListener(PasswordListener);

		apprvBtn.setOnClickListener(new ApproveBtnListener());

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel returns to PPFirstrunCheckPasswd when that dialog opened this one;
				// otherwise it leaves the login flow through quitLogin with true.
				if (getOpener().equals(PPFirstrunCheckPasswd.class.getName())) {
					DialogHelper.openDialog(PPSignup.this, PPFirstrunCheckPasswd.class, null);
				} else {
					DialogHelper.quitLogin(PPSignup.this, true, null);
				}
			}
		});

	}

	final class ApproveBtnListener implements View.OnClickListener {
		private ApproveBtnListener() {
		}

		/**
		 * A field passes only if its format is valid and its warning is hidden, so a warning left
		 * by an earlier server check fails it too. The generic message is set only when no warning
		 * is showing yet, which keeps a more specific server message in place.
		 */
		private boolean checkAttribute(MemberAttribute type, PPDialogEditItem attr, TextView warn, int warnMsgId) {
			boolean rtnVal = true;
			if (!MemberValidator.isValidMemberAttrFormat(type, attr.getEditVal()) || warn.getVisibility() == View.VISIBLE) {
				if (warn.getVisibility() != View.VISIBLE)
					warn.setText(warnMsgId);
				warn.setVisibility(View.VISIBLE);
				rtnVal = false;
			}
			return rtnVal;
		}

		/**
		 * The nickname version also shows the NO icon. It picks the length message when the format
		 * fails, and the already-used message when the format is fine but a warning was already
		 * visible.
		 */
		private boolean checkNicknameValid() {
			boolean rtnVal = true;
			if (!MemberValidator.isValidMemberAttrFormat(MemberAttribute.NICKNAME, nick.getEditVal()) || nickWarn.getVisibility() == View.VISIBLE) {
				nickWarn.setVisibility(View.VISIBLE);
				showNicknameCheckIcon(NICKNAME_SHOW_NO);
				rtnVal = false;
				if (!MemberValidator.isValidMemberAttrFormat(MemberAttribute.NICKNAME, nick.getEditVal())) {
					nickWarn.setText(R.string.pp_signup_nick_wrong_length);
				} else {
					nickWarn.setText(R.string.pp_signup_nick_wrong_already);
				}
			}
			return rtnVal;
		}

		@Override
		public final void onClick(View v) {

			// Clicks are ignored while a request is in progress.
			if (isLoading())
				return;

			// All three checks run before their results are combined, so one click marks every
			// invalid field instead of stopping at the first one.
			boolean emailValid_onFocus = checkAttribute(MemberAttribute.EMAIL, email, emailWarn, R.string.pp_signup_email_wrong);
			boolean nickValid_onFocus = checkNicknameValid();
			boolean passValid = checkAttribute(MemberAttribute.PASSWORD, pass, passWarn, R.string.pp_signup_pass_wrong);

			if (emailValid_onFocus && nickValid_onFocus && passValid) {
				// Approve stays disabled while the request runs. It is enabled again on generic
				// errors, on onAlreadyRunning and on any failed fallback login. The merge-required
				// path leaves it disabled and hands over to DialogHelper.
				apprvBtn.setEnabled(false);
				showLoading(PPCore.getInstance().register(new ApiCallbackAdapter<RegisterResult>() {

					@Override
					public void onSuccess(RegisterResult response) {
						// Any apps in the response are registered first. The next dialog is adult
						// approval when PPCore requires it, otherwise optional info; loading then
						// stops and this dialog finishes.
						ArrayList<App> apps = response.getApps();
						if (apps != null) {

							DialogHelper.registerMergedApps(apps);
						}

						if (PPCore.getInstance().isRequireAdultAuth()) {
							DialogHelper.openDialog(PPSignup.this, PPAdultApprove.class, null);
						} else {
							DialogHelper.openDialog(PPSignup.this, PPOptionalInfo.class, null);
						}
						stopLoading();
						finish();
					}

					// Logs in with the same email and password. It is reached only when
					// registration reports a duplicate account, so the loading indicator from
					// register is still showing until onError stops it.
					private void tryLogin() {
						PPCore.getInstance().login(new DialogHelper.DialogLoginCallback(PPSignup.this) {

							@Override
							public void onError(Throwable e) {
								// Login failures after a duplicate register split three ways.
								// API_ERR_AUTH_MEMBER shows the login-fail dialog, a merge
								// requirement starts the merge flow with the "apps" error param,
								// and other errors go to the generic error dialog.
								stopLoading();
								apprvBtn.setEnabled(true);
								if (e instanceof ApiFailException) {
									ApiFailException excep = (ApiFailException) e;
									if (excep.getResultCode() == ErrorCode.API_ERR_AUTH_MEMBER) {
										showDialog(DIAG_LOGIN_ERROR);
									} else if (excep.getResultCode() == ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE) {
										DialogHelper.handleAccountMergeRequire(PPSignup.this, email.getEditVal(), pass.getEditVal(), (String) excep.getErrorParams().get("apps"));
									} else {
										showErrorDiaglog(e);
									}
								} else {
									showErrorDiaglog(e);
								}
							}
						}, email.getEditVal(), pass.getEditVal(), false);
					}

					@Override
					public void onError(Throwable e) {
						// On a duplicate account the spinner stays on and login is tried instead.
						// On a merge requirement, loading stops and the merge flow starts with the
						// "apps" error parameter. Other API and non-API errors show the generic
						// error dialog and re-enable approve.
						if (e instanceof ApiFailException) {
							ApiFailException apiException = (ApiFailException) e;
							if (apiException.getResultCode() == ErrorCode.API_ERR_REGISTER_DUP_ACCOUNT) {
								tryLogin();
							} else {
								stopLoading();
								if (apiException.getResultCode() == ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE) {
									DialogHelper.handleAccountMergeRequire(PPSignup.this, email.getEditVal(), pass.getEditVal(),
											(String) apiException.getErrorParams().get("apps"));
								} else {
									showErrorDiaglog(e);
									apprvBtn.setEnabled(true);
								}
							}
						} else {
							stopLoading();
							showErrorDiaglog(e);
							apprvBtn.setEnabled(true);
						}
					}

					@Override
					public void onAlreadyRunning() {
						stopLoading();
						apprvBtn.setEnabled(true);
					}
				}, email.getEditVal(), nick.getEditVal(), pass.getEditVal()));
			}
		}
	}

	/**
	 * Shows the OK icon, the NO icon, or neither. Any value other than NICKNAME_SHOW_OK and
	 * NICKNAME_SHOW_NO hides both.
	 */
	final void showNicknameCheckIcon(int show) {
		switch (show) {
		case NICKNAME_SHOW_OK:
			nick.getIconNO().setVisibility(View.GONE);
			nick.getIconOK().setVisibility(View.VISIBLE);
			break;
		case NICKNAME_SHOW_NO:
			nick.getIconOK().setVisibility(View.GONE);
			nick.getIconNO().setVisibility(View.VISIBLE);
			break;
		default:
			nick.getIconNO().setVisibility(View.GONE);
			nick.getIconOK().setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Icon state codes passed to showNicknameCheckIcon.
	 */
	private final int NICKNAME_GONE = 0;
	private final int NICKNAME_SHOW_OK = 1;
	private final int NICKNAME_SHOW_NO = 2;

	/**
	 * Binds the views this dialog uses. The password field is masked and offers no suggestions.
	 * Its typeface is reset to the default after the password input type is set, because Android
	 * otherwise switches password fields to a monospace font.
	 */
	private void setWidget() {
		email = (PPDialogEditItem) findViewById(R.id.pp_diag_signup_email);
		email.getEdit().setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
		nick = (PPDialogEditItem) findViewById(R.id.pp_diag_signup_nick);
		pass = (PPDialogEditItem) findViewById(R.id.pp_diag_signup_pass);
		pass.getEdit().setTransformationMethod(new PasswordTransformationMethod());
		pass.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		pass.getEdit().setTypeface(Typeface.DEFAULT);

		emailWarn = (TextView) findViewById(R.id.pp_diag_signup_email_warn);
		nickWarn = (TextView) findViewById(R.id.pp_diag_signup_nick_warn);
		passWarn = (TextView) findViewById(R.id.pp_diag_signup_pass_warn);

		loginBtn = (Button) findViewById(R.id.pp_diag_signup_loginBtn);
		apprvBtn = (Button) findViewById(R.id.pp_diag_signup_apprvBtn);
		cancelBtn = (Button) findViewById(R.id.pp_diag_signup_cancelBtn);
	}
}
