/*
 * Collects an id and password in the PPDialog frame, exchanges them for a token through
 * PPCore.getTwitterToken, then registers that token with registerSnsToken. The loading dialog
 * stays up across both requests, and each final callback calls stopLoading. Failures become dialog
 * ids whose messages come from the overridden getErrorDiagMsgId. Success sets RESULT_OK with the
 * "SNS" extra set to SnsService.TWT and finishes; the default result set in onCreate is
 * RESULT_CANCELED with the same extra. An EmptyTextWatcher hides both warning labels on any edit,
 * and isValidInput shows them for empty fields.
 */
package com.brareno.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.SnsServiceToken;
import com.brareno.core.internal.request.UrlRequest;
import com.brareno.core.model.SnsService;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.PPDialogEditItem;

public class PPTwtLogin extends PPDialog {

    EditText idEt;
    EditText passwdEt;

    TextView warnIdTv;
    TextView warnPasswdTv;

    Button loginBtn;

    /**
     * Extra dialog ids for this screen; they must not collide with the PPDialog ids, since both
     * share onCreateDialog.
     */
    final int DIAG_TWT_ERROR = 931;
    final int DIAG_REG_ERROR = 933;

    @Override
    protected int getErrorDiagMsgId(int dialogId) {
        if (dialogId == DIAG_REG_ERROR) {
            return R.string.pp_err_reg_sns_token_twt;
        } else if (dialogId == DIAG_TWT_ERROR) {
            return R.string.pp_err_twt_login_wrong;
        } else {
            return super.getErrorDiagMsgId(dialogId);
        }
    }

    @Override
    protected int getContentId() {
        return R.layout.pp_diag_twt_login;
    }

    @Override
    protected int getButtonId() {
        return R.layout.pp_diag_twt_login_btn;
    }

    @Override
    protected String getDiagTitle() {
        return getResources().getString(R.string.pp_twt_login);
    }

    @Override
    protected boolean useBackgroundImage() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate inflates the content and button layouts, so the views looked up below
        // exist only after this call.
        super.onCreate(savedInstanceState);

        final PPDialogEditItem idItem = (PPDialogEditItem) findViewById(R.id.pp_diag_twt_login_id);
        final PPDialogEditItem passwdItem = (PPDialogEditItem) findViewById(R.id.pp_diag_twt_login_password);

        warnIdTv = (TextView) findViewById(R.id.pp_diag_twt_login_warn_id);
        warnPasswdTv = (TextView) findViewById(R.id.pp_diag_twt_login_warn_pass);

        loginBtn = (Button) findViewById(R.id.pp_diag_twt_login_btn);

        idEt = idItem.getEdit();
        passwdEt = passwdItem.getEdit();

        passwdEt.setTransformationMethod(new PasswordTransformationMethod());
        // The typeface is set after the input type so it is the last typeface applied to the
        // password field.
        passwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        passwdEt.setTypeface(Typeface.DEFAULT);

        passwdEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done or an Enter key event triggers the login button; event is null for plain
                // editor actions, hence the null check. Returning false lets default handling
                // continue.
                if (actionId == EditorInfo.IME_ACTION_DONE || event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    loginBtn.performClick();
                }
                return false;
            }
        });

        // One watcher is shared by both fields, so typing in either hides both warnings.
        EmptyTextWatcher textWatcher = new EmptyTextWatcher();
        passwdEt.addTextChangedListener(textWatcher);
        idEt.addTextChangedListener(textWatcher);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (isValidInput()) {

                    AsyncTask<UrlRequest<SnsServiceToken, String>, Integer, SnsServiceToken> task = null;

                    ApiCallbackAdapter<SnsServiceToken> tokenCallback = new ApiCallbackAdapter<SnsServiceToken>() {

                        @Override
                        public void onError(Throwable e) {
                            stopLoading();

                            // An expired token gets a confirmation that finishes with the default
                            // cancelled result. Timeouts and request failures whose status is not
                            // 401 show the network error, and a 401 failure or any other error
                            // shows DIAG_TWT_ERROR; e.g. status 503 gives the network dialog,
                            // while 401 gives the wrong-login message.
                            if (e instanceof TokenExpiredException) {

                                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                };

                                UIHelper.showConfirmDiag(PPTwtLogin.this, getString(R.string.pp_err_token_expired), false,
                                        listener);
                            } else if (e instanceof TimeoutException) {
                                showDialog(DIAG_NETWORK_ERROR);
                            } else if ((e instanceof RequestFailException) && ((RequestFailException) e).statusLine.getStatusCode() != 401 ) {
                                showDialog(DIAG_NETWORK_ERROR);
                            } else {
                                showDialog(DIAG_TWT_ERROR);
                            }

                        }

                        @Override
                        public void onSuccess(SnsServiceToken twAccessToken) {
                            // Loading stays shown while the token is registered; a registration
                            // failure shows DIAG_REG_ERROR and leaves the screen open for another
                            // attempt.
                            ApiCallbackAdapter<Boolean> registerCallback = new ApiCallbackAdapter<Boolean>() {

                                @Override
                                public void onError(Throwable e) {
                                    stopLoading();
                                    showDialog(DIAG_REG_ERROR);
                                }

                                @Override
                                public void onSuccess(Boolean result) {
                                    stopLoading();
                                    Intent intent = new Intent();
                                    intent.putExtra("SNS", SnsService.TWT);
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                }

                            };

                            PPCore.getInstance().registerSnsToken(registerCallback, twAccessToken);
                        }
                    };

                    // The task returned by getTwitterToken goes to showLoading, so cancelling the
                    // loading dialog cancels it.
                    task = PPCore.getInstance().getTwitterToken(tokenCallback, idItem.getEditVal(),
                            passwdItem.getEditVal());

                    showLoading(task);
                }
            }
        });

        // Default result for leaving without success; it carries the SNS extra so the caller knows
        // which service was cancelled.
        Intent intent = new Intent();
        intent.putExtra("SNS", SnsService.TWT);
        setResult(Activity.RESULT_CANCELED, intent);
    }

    /**
     * Checks the password first and the id second, so when both are empty both warnings appear and
     * focus lands on the id field, the last one requested. Only zero-length text fails, so
     * whitespace counts as input.
     */
    protected boolean isValidInput() {

        boolean v = true;

        if (passwdEt.getText().length() == 0) {
            warnPasswdTv.setVisibility(View.VISIBLE);
            passwdEt.requestFocus();
            v = false;
        }

        if (idEt.getText().length() == 0) {
            warnIdTv.setVisibility(View.VISIBLE);
            idEt.requestFocus();
            v = false;
        }

        return v;
    }

    /**
     * Only afterTextChanged acts: any change to either field hides both warnings until the next
     * failed validation.
     */
    class EmptyTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            warnIdTv.setVisibility(View.GONE);
            warnPasswdTv.setVisibility(View.GONE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

    };

}
