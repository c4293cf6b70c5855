/*
 * Email and password login form that runs PPCore.login and, on success, follows
 * DialogLoginCallback's routing, overriding only the error branch. The login button checks for
 * blank fields first and picks one of three blank-field dialogs, each turned into a message by
 * getErrorDiagMsgId. Forgot-password and Back depend on the opener. When the merge controller
 * opened this dialog, they finish with a result for it; otherwise they move on to the
 * reset-password or signup dialog through DialogHelper.openDialog. Typed values are kept across
 * recreation through saved state.
 */
package com.brareno.ui.dialog;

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

import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.R;
import com.brareno.ui.widget.PPDialogEditItem;

public class PPLogin extends PPLoginDialog {

    /**
     * Key for the email and password pair in saved state; index 0 holds the email and index 1 the
     * password.
     */
    private static String  BDL_KEY_VAL = "VALS";
    final int              DIAG_LOGIN_ERROR  = 931;
    final int              DIAG_PASSWD_ERROR = 932;
    final int              DIAG_EMAIL_ERROR  = 933;
    final int              DIAG_BOTH_ERROR  = 934;
    
    PPDialogEditItem       email;
    PPDialogEditItem       pass;
    Button                 loginBtn;
    Button                 forgetPasswdBtn;

    private void setListener() {
        forgetPasswdBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The merge controller receives result code 8828 instead of the reset dialog
                // opening.
                if (getOpener().equals(PPMemberMergeControlActivity.class.getName())) {
                    setResult(8828);
                    finish();
                }
                else {
                    DialogHelper.openDialog(PPLogin.this, PPResetPasswd.class, null);
                }
            }
        });

        loginBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With both fields filled, the click goes to processLogin. Otherwise the dialog
                // names whichever field is blank; for example, a typed email with an empty
                // password shows DIAG_PASSWD_ERROR.
                if (email.getEdit().length() != 0 && pass.getEdit().length() != 0) {
                    processLogin();
                }
                else {
                    if (email.getEdit().length() != 0) {
                        showDialog(DIAG_PASSWD_ERROR);
                    }
                    else if (pass.getEdit().length() != 0){
                        showDialog(DIAG_EMAIL_ERROR);
                    }
                    else {
                        showDialog(DIAG_BOTH_ERROR);
                    }
                }

            }
        });
    }

    @Override
    int getButtonId() {
        return R.layout.pp_diag_login_btn;
    }
    
    @Override
    int getContentId() {
        return R.layout.pp_diag_login;
    }

    
    @Override
    String getDiagTitle() {
        return getString(R.string.pp_login);
    }
    
    @Override
    protected int getErrorDiagMsgId(int dialogId) {
        int resId = 0;
        // Each blank-field id and the login-failure id map to their strings; other ids fall
        // through to the parent's mapping.
        switch (dialogId) {
        case DIAG_PASSWD_ERROR :
            resId = R.string.pp_login_blank_password;
            break;
        case DIAG_EMAIL_ERROR :
            resId = R.string.pp_login_blank_email;
            break;
        case DIAG_BOTH_ERROR:
            resId = R.string.pp_login_blank;
            break;
        case DIAG_LOGIN_ERROR:
            resId = R.string.pp_login_fail;
            break;
        default:
            resId = super.getErrorDiagMsgId(dialogId);
            break;
        }

        return resId;
    }

    @Override
    public void onBackPressed() {
        // Back never simply closes this dialog: it either cancels back to the merge controller or
        // switches to signup.
        if (openerClassName.equals(PPMemberMergeControlActivity.class.getName())) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        else {
           DialogHelper.openDialog(PPLogin.this, PPSignup.class, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        email = (PPDialogEditItem) findViewById(R.id.pp_diag_login_email);
        email.getEdit().setInputType(
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        pass = (PPDialogEditItem) findViewById(R.id.pp_diag_login_pass);
        pass.getEdit().setTransformationMethod(new PasswordTransformationMethod());
        pass.getEdit().setInputType(0x80081);
        pass.getEdit().setTypeface(Typeface.DEFAULT);
        // Done or Enter in the password field submits. loginBtn is read only when the event fires,
        // after onCreate has assigned it below.
        pass.getEdit().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || 
                    (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    loginBtn.performClick();
                }
                return false;
            }
        });
        forgetPasswdBtn = (Button) findViewById(R.id.pp_diag_btn_forget_passwd);
        loginBtn = (Button) findViewById(R.id.pp_diag_btn_login);
        
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        setListener();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the values written by onSaveInstanceState, then puts the cursor at the end of
        // the email text.
        super.onRestoreInstanceState(savedInstanceState);

        String[] vals = savedInstanceState.getStringArray(BDL_KEY_VAL);
        if (vals != null) {
            if (email != null) {
                email.getEdit().setText(vals[0]);
            }

            if (pass != null) {
                pass.getEdit().setText(vals[1]);
            }
        }

        if (email != null) {
            email.getEdit().setSelection(email.getEditVal().length());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Values are copied into outState before super, so PPLoginDialog's override adds its
        // BDL_CUSTOM bundle to the same state.
        Bundle bdl = new Bundle ();
        bdl.putStringArray(BDL_KEY_VAL, new String[] {
                email.getEditVal(),
                pass.getEditVal()
        });
        
        outState.putAll(bdl);
        super.onSaveInstanceState(outState);
    }

    public void processLogin() {
        // The isLoading guard drops a second request while one is in flight, as when Enter and a
        // button tap both arrive.
        if (!isLoading()) {
            showLoading(PPCore.getInstance().login(
                    new DialogHelper.DialogLoginCallback(this) {
                        @Override
                        public void onError(Throwable error) {
                            stopLoading();
                            if (error instanceof ApiFailException) {
                                ApiFailException apiError = (ApiFailException) error;
                                // API_ERR_AUTH_MEMBER shows the login failure dialog. A merge
                                // requirement hands the typed credentials and the server's apps
                                // parameter to handleAccountMergeRequire. Any other failure goes
                                // to the generic error dialog.
                                if (apiError.getResultCode() == ErrorCode.API_ERR_AUTH_MEMBER) {
                                    showDialog(DIAG_LOGIN_ERROR);
                                }
                                else if (apiError.getResultCode() == ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE) {
                                    DialogHelper.handleAccountMergeRequire(PPLogin.this, email.getEditVal(), pass.getEditVal(), (String)apiError.getErrorParams().get("apps"));
                                }
                                else {
                                    showErrorDiaglog(error);
                                }
                            }
                            else {
                                showErrorDiaglog(error);
                            }
                        }
                    }, email.getEditVal(), pass.getEditVal(), false));
        }
    }
}
