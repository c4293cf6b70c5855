/*
 * Shows a login dialog with email and password fields and turns its outcome into an activity
 * result for the caller. onCreate binds and configures the two fields, then setListener wires the
 * buttons. Pressing Done or Enter in the password field clicks the login button, whose handler
 * checks for blank fields before processLogin sends the credentials to PPCore. Blank fields and
 * authentication failures raise numbered dialogs that getErrorDiagMsgId maps to string resources.
 * Back cancels, the forgot-password button finishes with result code 16, and a merge-required
 * error finishes with code 777 plus a merge intent carrying the typed email and password.
 */
package com.brareno.ui.dialog.login;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.R;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.widget.PPDialogEditItem;

public class PPLogin extends PPDialog {
  PPDialogEditItem email;
  PPDialogEditItem pass;

  Button           forgetPasswdBtn;
  Button           loginBtn;

  /**
   * Dialog ids passed to showDialog; getErrorDiagMsgId turns each into its message resource, so a
   * new id needs a case there as well.
   */
  final int        DIAG_LOGIN_ERROR  = 931;
  final int        DIAG_PASSWD_ERROR = 932;
  final int        DIAG_EMAIL_ERROR  = 933;
  final int        DIAG_BOTH_ERROR   = 934;

  /**
   * Bundle key under which the email and password are saved as a two-element array, email first.
   */
  private static String BDL_KEY_VAL = "VALS";

  @Override
  protected int getErrorDiagMsgId(int errorCode) {
    // Example: showDialog(DIAG_EMAIL_ERROR) resolves to 933 and yields
    // R.string.pp_login_blank_email; ids not handled here fall through to PPDialog's mapping.
    switch (errorCode) {
      case DIAG_LOGIN_ERROR:
        return R.string.pp_login_fail;
      case DIAG_PASSWD_ERROR:
        return R.string.pp_login_blank_password;
      case DIAG_EMAIL_ERROR:
        return R.string.pp_login_blank_email;
      case DIAG_BOTH_ERROR:
        return R.string.pp_login_blank;
      default:
        return super.getErrorDiagMsgId(errorCode);
    }
  }

  @Override
  protected int getContentId() {
    return R.layout.pp_diag_login;
  }

  @Override
  protected int getButtonId() {
    return R.layout.pp_diag_login_btn;
  }

  @Override
  protected String getDiagTitle() {
    return getString(R.string.pp_login);
  }

  @Override
  public void onBackPressed() {
    setResult(Activity.RESULT_CANCELED);
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    email = (PPDialogEditItem) findViewById(R.id.pp_diag_login_email);
    email.getEdit().setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

    pass = (PPDialogEditItem) findViewById(R.id.pp_diag_login_pass);
    pass.getEdit().setTransformationMethod(new PasswordTransformationMethod());
    pass.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
        | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    // Applied after setInputType, since changing the input type can change the field's typeface.
    pass.getEdit().setTypeface(Typeface.DEFAULT);

    pass.getEdit().setOnEditorActionListener(new OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done from the soft keyboard or a hardware Enter key submits through the login button, so
        // the same blank checks apply; returning false leaves the event to default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
          loginBtn.performClick();
        }
        return false;
      }
    });

    forgetPasswdBtn = (Button) findViewById(R.id.pp_diag_btn_forget_passwd);
    loginBtn = (Button) findViewById(R.id.pp_diag_btn_login);
    btnLayout.setOrientation(LinearLayout.HORIZONTAL);

    // setListener needs both buttons found above, so it must run last.
    setListener();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Restores the pair written by onSaveInstanceState, index 0 the email and index 1 the
    // password; a missing array leaves the fields as they are.
    String[] value = savedInstanceState.getStringArray(BDL_KEY_VAL);
    if (value != null) {
      if (email != null)
        email.getEdit().setText(value[0]);
      if (pass != null)
        pass.getEdit().setText(value[1]);
    }
    if (email != null) {
      email.getEdit().setSelection(email.getEditVal().length());
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    Bundle bdl = new Bundle();
    bdl.putStringArray(BDL_KEY_VAL, new String[] { email.getEditVal(), pass.getEditVal() });
    outState.putAll(bdl);
    super.onSaveInstanceState(outState);
  }

  private void setListener() {
    forgetPasswdBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // forgotten password requested
        setResult(16);
        finish();
      }
    });
    loginBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Checks only for blank fields, not format. Example: email typed and password empty shows
        // DIAG_PASSWD_ERROR; both empty shows DIAG_BOTH_ERROR.
        if (email.getEdit().length() != 0 && pass.getEdit().length() != 0) {
          processLogin();
        } else if (email.getEdit().length() != 0) {
          showDialog(DIAG_PASSWD_ERROR);
        } else if (pass.getEdit().length() != 0) {
          showDialog(DIAG_EMAIL_ERROR);
        } else {
          showDialog(DIAG_BOTH_ERROR);
        }
      }
    });
  }

  public void processLogin() {
    // Skips the request while isLoading reports true, so a second tap or Enter does not start
    // another login; the value returned by login is handed to showLoading.
    if (!isLoading()) {
      showLoading(PPCore.getInstance().login(
          new DialogUtil.DialogLoginCallback(this) {
            @Override
            public void onError(Throwable obj) {
              stopLoading();
              if (obj instanceof ApiFailException) {
                ApiFailException ex = (ApiFailException) obj;
                // display error message by error code
                if (ex.resultCode == ErrorCode.API_ERR_AUTH_MEMBER) {
                  showDialog(DIAG_LOGIN_ERROR);
                } else if (ex.resultCode == ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE) {
                  // Stores the apps listed in the error so the confirm screen can read them back
                  // through LoginControllerDataStore.getMergedApps.
                  LoginControllerDataStore.saveMergedApps(ex.errorParams.get("apps"));
                  // account merge required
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
          }, email.getEditVal(), pass.getEditVal(), false));
    }
  }
}
