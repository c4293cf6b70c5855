/*
 * Lets the user request a password reset for an email address. The send button stays disabled
 * until the field has text; pressing it, or Done or Enter in the field, checks the email format
 * locally and then either shows a warning or calls PPCore.resetPassword under a loading indicator.
 * Failures map to error dialogs, with a rejected request shown as an unregistered-email message,
 * and a success shows a confirmation whose button closes the screen. Back and a confirmed success
 * both finish with RESULT_OK.
 */
package com.brareno.ui.dialog.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberValidator;
import com.brareno.ui.R;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.PPDialogEditItem;

public class PPResetPasswd extends PPDialog {
    Button sendCodeBtn;
    PPDialogEditItem email;
    TextView warnTv;

    /**
     * Dialog id whose message comes from getErrorDiagMsgId rather than from the base mapping.
     */
    final int DIAG_WRONG_EMAIL = 933;

    @Override
    protected int getButtonId() {
        return R.layout.pp_diag_reset_passwd_btn;
    }

    @Override
    protected int getContentId() {
        return R.layout.pp_diag_reset_passwd;
    }

    @Override
    protected String getDiagTitle() {
        return getString(R.string.pp_reset_passwd);
    }

    @Override
    protected int getErrorDiagMsgId(int code) {
        // Only DIAG_WRONG_EMAIL is remapped, so every other code keeps the base message.
        switch (code) {
            case DIAG_WRONG_EMAIL:
                return R.string.pp_err_message_fail_non_reg_email;
        }
        return super.getErrorDiagMsgId(code);
    }

    @Override
    public void onBackPressed() {
        // Reached both from the back key and from the success confirmation.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        email = (PPDialogEditItem) findViewById(R.id.pp_diag_reset_passwd_email);
        email.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        sendCodeBtn = (Button) findViewById(R.id.pp_diag_reset_passwd_send_code);

        // Starts disabled because the field is empty, and afterTextChanged updates it from then
        // on.
        sendCodeBtn.setEnabled(false);
        warnTv = (TextView) findViewById(R.id.pp_diag_reset_passwd_warn);

        email.getEdit().setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the soft keyboard or a hardware Enter key goes through the same click
                // handler as the button. Returning false leaves the event unconsumed, so default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    sendCodeBtn.performClick();
                }
                return false;
            }
        });

        email.getEdit().addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides a warning left over from an earlier invalid attempt; deleting the
                // last character makes the length 0 and disables the button again.
                warnTv.setVisibility(View.GONE);
                sendCodeBtn.setEnabled(s.length() > 0);
            }
        });

        sendCodeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The format is checked before any request, so a malformed address only shows the
                // warning and no call is made.
                if (!MemberValidator.isValidMemberAttrFormat(MemberAttribute.EMAIL, email.getEditVal())) {
                    warnTv.setVisibility(View.VISIBLE);
                } else {
                    // The value returned by resetPassword is passed straight to showLoading, and
                    // onError calls stopLoading before it chooses a dialog.
                    showLoading(PPCore.getInstance().resetPassword(new ApiCallbackAdapter<Boolean>() {

                        @Override
                        public void onError(Throwable e) {
                            stopLoading();
                            // Checked in order: an expired token first, then a timeout or request
                            // failure (dialog 911), then an API failure whose result code is
                            // API_ERR_REQ_WRONG (the wrong-email dialog); any other error falls
                            // through to dialog 912.
                            if (e instanceof TokenExpiredException) {
                                handleTokenException();
                            } else if (e instanceof TimeoutException || e instanceof RequestFailException) {
                                showDialog(911);
                            } else if (e instanceof ApiFailException && ((ApiFailException) e).resultCode == ErrorCode.API_ERR_REQ_WRONG) {
                                showDialog(DIAG_WRONG_EMAIL);
                            } else {
                                showDialog(912);
                            }
                        }

                        @Override
                        public void onSuccess(Boolean result) {
                            // Pressing the confirmation button calls onBackPressed, which finishes
                            // the screen with RESULT_OK.
                            UIHelper.showConfirmDiag(PPResetPasswd.this, getString(R.string.pp_reset_passwd_success), false, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onBackPressed();
                                }
                            });
                        }
                    }, email.getEditVal()));
                }
            }
        });
    }
}
