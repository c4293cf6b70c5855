/*
 * Shows a sign-up form with email and password for the account merge step and registers the
 * entered account with PPCore, falling back to a login when the email is already registered.
 * onCreate reads the member name and a request code from the intent extras. setWidget binds the
 * views and picks the explanatory message from the request code, and setListener wires the links,
 * buttons and input watchers. checkAndRegisterUser validates both fields, disables the approve
 * button during the request and re-enables it on the failure paths. Success finishes with
 * RESULT_OK, the login button finishes with result code 8820, and a merge-required error stores
 * the reported apps and finishes with code 777 plus a merge intent.
 */
package com.brareno.ui.dialog.login;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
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
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.dialog.login.PPSignup.EamilTextWatcher;
import com.brareno.ui.dialog.login.PPSignup.PasswordListener;
import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.NonSpaceInputFilter;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPDialogEditItem;

public class PPMemberMerge extends PPDialog {
  TextView         msg1;
  TextView         msg2;
  TextView         eula;
  TextView         eula_privacy;
  TextView         eula_loc;
  PPDialogEditItem email;
  TextView         emailWarn;

  PPDialogEditItem pass;
  TextView         passWarn;

  /**
   * Taken from the MEMBER_NAME extra and sent as the nickname in the register call.
   */
  String           nickname;
  Button           apprvBtn;
  Button           cancelBtn;
  Button           loginBtn;

  /**
   * Dialog id for a failed login after the duplicate-account fallback; mapped to pp_login_fail
   * below.
   */
  final int        DIAG_LOGIN_ERROR = 931;

  /**
   * The ETC extra, defaulting to 0; it only chooses the text of msg2.
   */
  int reqCode;

  @Override
  protected int getErrorDiagMsgId(int errorCode) {
    switch (errorCode) {
    case DIAG_LOGIN_ERROR:
      return R.string.pp_login_fail;
    default:
      return super.getErrorDiagMsgId(errorCode);
    }
  }

  @Override
  protected int getContentId() {
    return R.layout.pp_diag_member_merge;
  }

  @Override
  protected int getButtonId() {
    return R.layout.pp_diag_member_merge_btn;
  }

  @Override
  protected String getDiagTitle() {
    return getString(R.string.pp_signup);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getExtras must return a non-null bundle here, so this dialog has to be started with extras.
    nickname = getIntent().getExtras().getString("MEMBER_NAME");
    reqCode = getIntent().getExtras().getInt("ETC", 0);
    setWidget();
    setListener();
  }

  private void setWidget() {
    email = (PPDialogEditItem) findViewById(R.id.pp_diag_signup_email);
    email.getEdit().setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

    pass = (PPDialogEditItem) findViewById(R.id.pp_diag_signup_pass);
    pass.getEdit().setTransformationMethod(new PasswordTransformationMethod());
    pass.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
        | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    pass.getEdit().setTypeface(Typeface.DEFAULT);

    eula = (TextView) findViewById(R.id.pp_diag_signup_eula);
    // Each legal link is shown underlined by wrapping its string in a u tag before Html.fromHtml.
    eula.setText(Html.fromHtml(String.format("<u>%s</u>", Utility.getResourceSafely(getResources(), R.string.pp_eula))));

    eula_privacy = (TextView) findViewById(R.id.pp_diag_signup_eula_privacy);
    eula_privacy.setText(Html.fromHtml(String.format("<u>%s</u>",
        Utility.getResourceSafely(getResources(), R.string.pp_eula_privacy))));

    eula_loc = (TextView) findViewById(R.id.pp_diag_signup_eula_loc);
    eula_loc.setText(Html.fromHtml(String.format("<u>%s</u>",
        Utility.getResourceSafely(getResources(), R.string.pp_eula_loc))));

    // Outside a Korean locale the location-terms link and its separator are hidden, leaving the
    // two other links.
    if (!Utility.isKoreanLocale()) {
      ((TextView) findViewById(R.id.pp_diag_tv_second_pipe)).setVisibility(View.GONE);
      eula_loc.setVisibility(View.GONE);
    }

    emailWarn = (TextView) findViewById(R.id.pp_diag_signup_email_warn);
    passWarn = (TextView) findViewById(R.id.pp_diag_signup_pass_warn);
    apprvBtn = (Button) findViewById(R.id.pp_diag_signup_apprvBtn);
    cancelBtn = (Button) findViewById(R.id.pp_diag_signup_cancelBtn);
    loginBtn = (Button) findViewById(R.id.pp_diag_signup_loginBtn);

    msg1 = (TextView) findViewById(R.id.pp_member_merge_msg1);

    msg2 = (TextView) findViewById(R.id.pp_member_merge_msg2);

    // message depends on the request that led to the merge
    if (reqCode == UIHelper.REQ_CODE_ANONY_MERGE_FIND_FRND || reqCode == UIHelper.REQ_CODE_ANONY_MERGE_REQUEST_FRND) {
      msg2.setText(getString(R.string.pp_merge_regi_add_friend));
    } else if (reqCode == UIHelper.REQ_CODE_ANONY_MERGE_CHG_PROFILE) {
      msg2.setText(getString(R.string.pp_merge_regi_to_edit));
    } else if (reqCode == UIHelper.REQ_CODE_ANONY_MERGE_ACHV_COMPARE) {
      msg2.setText(getString(R.string.pp_achv_regi_compare));
    } else if (reqCode == UIHelper.REQ_CODE_ANONY_MERGE_PAYMENT) {
      msg2.setText(getString(R.string.pp_merge_regi_to_pay));
    } else {
      msg2.setText(getString(R.string.pp_diag_member_merge_1) + "\n" + getString(R.string.pp_diag_member_merge_2));
    }

  }

  private void setListener() {
    eula.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        UIHelper.showEula(PPMemberMerge.this, new EulaLinkItem(R.string.pp_eula, R.string.pp_eula_url));
      }
    });

    eula_privacy.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        UIHelper.showEula(PPMemberMerge.this, new EulaLinkItem(R.string.pp_eula_privacy, R.string.pp_eula_privacy_url));
      }
    });

    eula_loc.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // This link passes an extra long-text resource, unlike the other two.
        UIHelper.showEula(PPMemberMerge.this, new EulaLinkItem(R.string.pp_eula_loc, R.string.pp_eula_loc_long, R.string.pp_eula_loc_url));
      }
    });

    apprvBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        checkAndRegisterUser();
      }
    });

    cancelBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Cancel goes through onBackPressed so it behaves exactly like the back key.
        onBackPressed();
      }
    });

    // Blocks spaces in the email; the watchers below drive the warning views that
    // checkAndRegisterUser later reads as failure flags.
    email.getEdit().setFilters(new InputFilter[] { new NonSpaceInputFilter() });
    EamilTextWatcher emailWatcher = new EamilTextWatcher(emailWarn);
    PasswordListener passwdWatcher = new PasswordListener(passWarn, apprvBtn);

    email.getEdit().addTextChangedListener(emailWatcher);
    pass.getEdit().addTextChangedListener(passwdWatcher);
    // The same password listener also handles editor actions from the password field.
    pass.getEdit().setOnEditorActionListener(passwdWatcher);

    loginBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        setResult(8820);
        finish();
      }
    });
  }

  private void checkAndRegisterUser() {
    String mail = email.getEditVal();
    String passwd = pass.getEditVal();
    boolean failed = false;

    // Email
    if (!MemberValidator.isValidMemberAttrFormat(MemberAttribute.EMAIL,
        mail) || emailWarn.getVisibility() == View.VISIBLE) {
      failed = true;
      if (emailWarn.getVisibility() != View.VISIBLE)
        emailWarn.setText(R.string.pp_signup_email_wrong);
      emailWarn.setVisibility(View.VISIBLE);
    }

    // Password
    if (!MemberValidator.isValidMemberAttrFormat(MemberAttribute.PASSWORD,
        passwd) || passWarn.getVisibility() == View.VISIBLE) {
      failed = true;
      passWarn.setVisibility(View.VISIBLE);
      passWarn.setText(R.string.pp_signup_pass_wrong);
    }

    if (!failed) {
      // Disabled so no second register call starts until a failure path re-enables the button.
      apprvBtn.setEnabled(false);
      showLoading(PPCore.getInstance().register(new ApiCallbackAdapter<RegisterResult>() {

        @Override
        public void onAlreadyRunning() {
          stopLoading();
          apprvBtn.setEnabled(true);
        }

        @Override
        public void onSuccess(RegisterResult result) {
          setResult(RESULT_OK);
          stopLoading();
          finish();
        }

        private void tryLogin() {
          // The login result is not passed to showLoading, so the indicator from the register
          // request stays up until this callback stops it.
          PPCore.getInstance().login(
              new ApiCallbackAdapter<Member>() {
                @Override
                public void onError(Throwable obj) {
                  stopLoading();
                  apprvBtn.setEnabled(true);
                  if (obj instanceof ApiFailException) {
                    ApiFailException ex = (ApiFailException) obj;
                    // display error message by error code
                    if (ex.resultCode == ErrorCode.API_ERR_AUTH_MEMBER) {
                      showDialog(DIAG_LOGIN_ERROR);
                    } else if (ex.resultCode == ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE) {
                      LoginControllerDataStore.saveMergedApps(ex.errorParams.get("apps"));
                      setResult(777,
                          DialogUtil.createMemberMergeIntent(email.getEditVal(), pass.getEditVal()));
                      finish();
                    } else {
                      showErrorDiaglog(obj);
                    }
                  } else {
                    showErrorDiaglog(obj);
                  }
                }

                @Override
                public void onSuccess(Member result) {
                  stopLoading();
                  setResult(RESULT_OK);
                  finish();
                }
              }, email.getEditVal(), pass.getEditVal(), false);

        }

        @Override
        public void onError(Throwable e) {
          Throwable obj = e;
          if (obj instanceof ApiFailException) {
            ApiFailException ex = ((ApiFailException) obj);
            // Duplicate account: loading stays shown and the button stays disabled while tryLogin
            // tries the same email and password; its callbacks stop loading.
            if (ex.resultCode == ErrorCode.API_ERR_REGISTER_DUP_ACCOUNT) {
              // account already exists, try logging in with it
              tryLogin();
              return;
            } else {
              stopLoading();
              apprvBtn.setEnabled(true);
              // A merge requirement reported by register is handled the same way as one reported
              // by login.
              if (ex.resultCode == ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE) {
                LoginControllerDataStore.saveMergedApps(ex.errorParams.get("apps"));
                setResult(777,
                    DialogUtil.createMemberMergeIntent(email.getEditVal(), pass.getEditVal()));
                finish();
              } else {
                showErrorDiaglog(obj);
              }
            }
          } else {
            // Errors other than ApiFailException show the generic error dialog and allow a retry.
            stopLoading();
            showErrorDiaglog(obj);
            apprvBtn.setEnabled(true);
          }
        }
      }, mail, nickname, passwd));
    }
  }
}
