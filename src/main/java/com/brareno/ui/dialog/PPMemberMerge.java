/*
 * A sign-up dialog shown during a member merge: it checks the email and password, registers a
 * member under the nickname it was given, and if the account already exists it logs in with the
 * same email and password instead. Success ends the activity with RESULT_OK, and the login button
 * ends it with RES_CODE_MOVE_TO_LOGIN for the controlling activity to route. onCreate reads the
 * extras before setWidget, because setWidget uses reqCode to choose the message, and setListener
 * runs last because it attaches to the views setWidget looks up. The two warning views also act as
 * validation state: the PPSignup watchers show them while typing, and checkAndRegisterUser treats
 * a visible warning as a failed field.
 */
package com.brareno.ui.dialog;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberValidator;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.model.Member;
import com.brareno.ui.R;
import com.brareno.ui.internal.NonSpaceInputFilter;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPDialogEditItem;

public class PPMemberMerge extends PPLoginDialog {

	String nickname;
	TextView msg1;
	TextView msg2;
	TextView eula;
	TextView eula_loc;
	PPDialogEditItem email;
	PPDialogEditItem pass;
	TextView emailWarn;
	TextView passWarn;

	Button apprvBtn;
	Button cancelBtn;
	Button loginBtn;
	/**
	 * Dialog id passed to showDialog when login is refused with API_ERR_AUTH_MEMBER;
	 * getErrorDiagMsgId maps it to pp_login_fail.
	 */
	final int DIAG_LOGIN_ERROR = 931;

	/**
	 * Taken from the "ETC" extra, defaulting to 0, and used only to pick the msg2 text.
	 */
	int reqCode;

	/**
	 * Validates both fields and calls register only when both pass. Every failure path re-enables
	 * apprvBtn, and success paths finish the activity.
	 */
	final void checkAndRegisterUser() {
		boolean isAllCorrect = true;
		// A field fails if its format check fails or its warning is already visible, so a warning
		// raised by the text watcher blocks registration even when the format check passes.
		if (!MemberValidator.isValidMemberAttrFormat(MemberAttribute.EMAIL,
				email.getEditVal())
				|| emailWarn.getVisibility() == View.VISIBLE) {
			// Keeps any text the watcher already put in the warning and sets the generic email
			// message only when none was showing; the password branch below always overwrites its
			// text.
			if (emailWarn.getVisibility() != View.VISIBLE) {
				emailWarn.setText(R.string.pp_signup_email_wrong);
			}
			emailWarn.setVisibility(View.VISIBLE);
			isAllCorrect = false;
		}
		if (!MemberValidator.isValidMemberAttrFormat(MemberAttribute.PASSWORD,
				pass.getEditVal())
				|| passWarn.getVisibility() == View.VISIBLE) {
			passWarn.setVisibility(View.VISIBLE);
			passWarn.setText(R.string.pp_signup_pass_wrong);
			isAllCorrect = false;
		}

		if (isAllCorrect) {
			// Disabled before the request so a second tap cannot start another registration while
			// one is pending.
			apprvBtn.setEnabled(false);
			// showLoading receives the value register returns; register is called with email,
			// nickname and password, in that order.
			showLoading(PPCore.getInstance().register(
					new ApiCallbackAdapter<RegisterResult>() {
						@Override
						public void onSuccess(RegisterResult u) {
							setResult(RESULT_OK);
							stopLoading();
							finish();
						}

						// Reached only from the duplicate-account branch. stopLoading is not
						// called before it, so the indicator stays up through the chained login.
						private void tryLogin() {
							PPCore.getInstance().login(new ApiCallbackAdapter<Member>() {
								@Override
								public void onSuccess(Member u) {
									stopLoading();
									setResult(RESULT_OK);
									finish();
								}

								@Override
								public void onError(Throwable e) {
									stopLoading();
									apprvBtn.setEnabled(true);
									if (e instanceof ApiFailException) {
										ApiFailException afe = (ApiFailException) e;
										// A member-auth failure shows the login error dialog, and
										// a merge-required failure hands the credentials and the
										// "apps" error parameter, cast to String, to DialogHelper.
										if (afe.getResultCode() == ErrorCode.API_ERR_AUTH_MEMBER) {
											showDialog(DIAG_LOGIN_ERROR);
										} else if (afe.getResultCode() == ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE) {
											DialogHelper.handleAccountMergeRequire(
													PPMemberMerge.this,
													email.getEditVal(),
													pass.getEditVal(),
													(String) afe.getErrorParams()
															.get("apps"));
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
							if (e instanceof ApiFailException) {
								ApiFailException afe = (ApiFailException) e;
								if (afe.getResultCode() == ErrorCode.API_ERR_REGISTER_DUP_ACCOUNT) {
									// The account already exists, so log in with it instead
									tryLogin();
								} else {
									// Any other API failure ends the loading state before a
									// merge-required hand-off or an error dialog.
									stopLoading();
									apprvBtn.setEnabled(true);
									if (afe.getResultCode() == ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE) {
										DialogHelper.handleAccountMergeRequire(
												PPMemberMerge.this,
												email.getEditVal(),
												pass.getEditVal(),
												(String) afe.getErrorParams()
														.get("apps"));
									} else {
										showErrorDiaglog(e);
									}
								}
							} else {
								// A non-API failure only shows the error; there is no login
								// fallback.
								stopLoading();
								showErrorDiaglog(e);
								apprvBtn.setEnabled(true);
							}
						}

						// Another call is already in progress, so the indicator is cleared and the
						// button is enabled again.
						@Override
						public void onAlreadyRunning() {
							stopLoading();
							apprvBtn.setEnabled(true);
						}
					}, email.getEditVal(), nickname, pass.getEditVal()));

		}
	}

	@Override
	String getDiagTitle() {
		return getString(R.string.pp_signup);
	}

	@Override
	int getContentId() {
		return R.layout.pp_diag_member_merge;
	}

	@Override
	int getButtonId() {
		return R.layout.pp_diag_member_merge_btn;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras() must be non-null here. The nickname is later sent to register.
		this.nickname = getIntent().getExtras().getString("MEMBER_NAME");
		this.reqCode = getIntent().getExtras().getInt("ETC", 0);
		setWidget();
		setListener();
	}

	private void setListener() {
		eula.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UIHelper.showEula(PPMemberMerge.this, "eula");
			}
		});

		eula_loc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UIHelper.showEula(PPMemberMerge.this, "eula_loc");
			}
		});

		apprvBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAndRegisterUser();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Email input cannot take spaces; this filter replaces any filters already on the field.
		email.getEdit().setFilters(
				new InputFilter[] { new NonSpaceInputFilter() });

		email.getEdit().addTextChangedListener(
				new PPSignup.EamilTextWatcher(emailWarn));
		// The password listener also gets apprvBtn and handles editor actions, so it is registered
		// both as a text watcher and as an editor-action listener.
		PPSignup.PasswordListener passwdWatcher = new PPSignup.PasswordListener(passWarn,
				apprvBtn);
		pass.getEdit().addTextChangedListener(passwdWatcher);
		pass.getEdit().setOnEditorActionListener(passwdWatcher);

		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The controller treats this result code as a request to open PPLogin.
				setResult(PPMemberMergeControlActivity.RES_CODE_MOVE_TO_LOGIN);
				finish();
			}
		});
	}

	private void setWidget() {

		email = (PPDialogEditItem) findViewById(R.id.pp_diag_signup_email);
		email.getEdit().setInputType(
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		pass = (PPDialogEditItem) findViewById(R.id.pp_diag_signup_pass);
        pass.getEdit().setTransformationMethod(new PasswordTransformationMethod());
		pass.getEdit().setInputType(
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
						| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		// Set after the password input type so the field uses the default font rather than the one
		// the password type can switch to.
		pass.getEdit().setTypeface(Typeface.DEFAULT);

		eula = (TextView) findViewById(R.id.pp_diag_signup_eula);
		// Wraps the resource text in an HTML underline tag so the EULA label reads as a link.
		eula.setText(Html.fromHtml(String.format(
				"<u>%s</u>",
				Utility.getResourceSafely(getResources(),
						R.string.pp_eula))));
		eula_loc = (TextView) findViewById(R.id.pp_diag_signup_eula_loc);
		eula_loc.setText(Html.fromHtml(String.format("<u>%s</u>",
				Utility.getResourceSafely(
						getResources(),
						R.string.pp_eula_loc))));
		emailWarn = (TextView) findViewById(R.id.pp_diag_signup_email_warn);
		passWarn = (TextView) findViewById(R.id.pp_diag_signup_pass_warn);

		apprvBtn = (Button) findViewById(R.id.pp_diag_signup_apprvBtn);
		cancelBtn = (Button) findViewById(R.id.pp_diag_signup_cancelBtn);
		loginBtn = (Button) findViewById(R.id.pp_diag_signup_loginBtn);
		msg1 = (TextView) findViewById(R.id.pp_member_merge_msg1);
		msg2 = (TextView) findViewById(R.id.pp_member_merge_msg2);
		// The message depends on the request that led to the merge
		if (reqCode == 1123922) {
			// Each of these four request codes picks its own message. Any other value, including
			// the default 0, falls through to the two-line default text.
			msg2.setText(getString(R.string.pp_merge_regi_add_friend));
		} else if (reqCode == 1123923) {
			msg2.setText(getString(R.string.pp_merge_regi_to_edit));
		} else if (reqCode == 1123925) {
			msg2.setText(getString(R.string.pp_achv_regi_compare));
		} else if (reqCode == 1123927) {
			msg2.setText(getString(R.string.pp_merge_regi_to_pay));
		} else {
			msg2.setText(getString(R.string.pp_diag_member_merge_1) + '\n'
					+ getString(R.string.pp_diag_member_merge_2));
		}
	}

	/**
	 * Supplies the message for DIAG_LOGIN_ERROR and leaves every other id to the parent dialog.
	 */
	@Override
	protected int getErrorDiagMsgId(int errorId) {

		int rId;
		switch (errorId) {
		case DIAG_LOGIN_ERROR:
			rId = R.string.pp_login_fail;
			break;
		default:
			rId = super.getErrorDiagMsgId(errorId);
			break;
		}
		return rId;
	}

}
