/*
 * Password screen on top of PPDialog: the base class takes the content and button layouts and the
 * title from the getters and the error text from getErrorDiagMsgId, while onCreate reads the
 * stored first-run info, wires the two buttons and sends the login request. The result code set
 * just before finish is what the opener reads to choose the next screen, so every exit path sets
 * one.
 */
package com.brareno.ui.dialog.login;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Member;
import com.brareno.ui.R;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.widget.PPDialogEditItem;

/**
 * First run of a member on this device: auto log-in knows the account (FirstRunMemberInfo) but asks
 * for its password once. Logs in with it and finishes with RESULT_OK, or with
 * RESCODE_FIRSTPASSWORD_ADULT when the adult check is still due; "other account" finishes with
 * RESCODE_FIRSTPASSWORD_LOGIN.
 */
public class PPFirstrunCheckPasswd extends PPDialog {
    /**
     * One dialog id serves two cases, an empty field and a login rejected with
     * API_ERR_AUTH_MEMBER, so both show the same wrong-password message through getErrorDiagMsgId.
     */
    final int DIAG_WRONG_PASSWD = 931;

    PPDialogEditItem pass;
    Button confirmBtn;

    @Override
    protected int getContentId() {
        return R.layout.pp_diag_firstrun_check_passwd;
    }

    @Override
    protected int getButtonId() {
        return R.layout.pp_diag_firstrun_check_passwd_btn;
    }

    @Override
    protected String getDiagTitle() {
        return getString(R.string.pp_firstrun_check_passwd_title);
    }

    @Override
    protected int getErrorDiagMsgId(int dialogId) {
        if (dialogId == DIAG_WRONG_PASSWD) {
            return R.string.pp_check_passwd_wrong_passwd;
        }
        return super.getErrorDiagMsgId(dialogId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate needs the first-run info already stored; its email both labels the screen and
        // is sent as the login id on confirm.
        final FirstRunMemberInfo info = LoginControllerDataStore.getFirstRunInfo();

        ((TextView) findViewById(R.id.pp_diag_check_passwd_nickname)).setText(info.getEmail());

        pass = (PPDialogEditItem) findViewById(R.id.pp_check_passwd_pass);
        pass.getEdit().setTransformationMethod(new PasswordTransformationMethod());
        pass.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // setInputType with a password variation switches the field to a monospace face, so the
        // default face is set again after it.
        pass.getEdit().setTypeface(Typeface.DEFAULT);
        pass.getEdit().setHint(R.string.pp_check_passwd_hint);

        findViewById(R.id.pp_diag_btn_other_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without trying the password; only the result code tells the opener that
                // another account was chosen.
                setResult(LoginController.RESCODE_FIRSTPASSWORD_LOGIN);
                finish();
            }
        });

        confirmBtn = (Button) findViewById(R.id.pp_diag_check_passwd_btn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is answered here without any request and shown as a wrong
                // password.
                if (pass.getEdit().length() == 0) {
                    showDialog(DIAG_WRONG_PASSWD);
                } else if (!isLoading()) {
                    showLoading(PPCore.getInstance().login(new ApiCallbackAdapter<Member>() {
                        @Override
                        public void onSuccess(Member member) {
                            stopLoading();
                            // The adult-check flag is read after the login succeeds, so the code
                            // reflects the member just logged in.
                            setResult(PPCore.getInstance().isRequireAdultAuth() ? LoginController.RESCODE_FIRSTPASSWORD_ADULT : RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            stopLoading();
                            // Only the auth-member rejection counts as a wrong password; any other
                            // failure goes to the general error dialog.
                            if (e instanceof ApiFailException && ((ApiFailException) e).resultCode == ErrorCode.API_ERR_AUTH_MEMBER) {
                                showDialog(DIAG_WRONG_PASSWD);
                            } else {
                                showErrorDiaglog(e);
                            }
                        }
                    }, info.getEmail(), pass.getEditVal(), false));
                }
            }
        });
    }
}
