/*
 * Checks the name and the two ID fields locally, then sends them to PPCore.authAdult behind a
 * loading indicator and ends with an activity result. isWrongValue shows or hides the warning text
 * and blocks the request. TvWatcher only hides the warning once all fields reach valid lengths,
 * and a second watcher on ssn1 moves focus forward. Failures map to dialog ids that
 * getErrorDiagMsgId turns into messages, and initWidget clears the fields for another try.
 */
package com.brareno.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Member;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPDialogEditItem;

/**
 * Name and two-part SSN form. Back is disabled; it finishes with RESULT_OK once approved, or
 * RESULT_CANCELED on cancel, and the login controller that opened it goes on.
 */
public class PPAdultApprove extends PPDialog {

    public static final int CALLER_LOGIN  = 1;
    public static final int CALLER_OTHER  = 2;

    final int               ssn2EditId    = 383838;
    final int               DIAG_SSN_OVER = 931;
    final int               DIAG_SSN_FAIL = 941;

    PPDialogEditItem        name;
    EditText                ssn1, ssn2;
    TextView                tvWarn;
    Button cancelBtn, apprvBtn;

    private void setListener() {
        apprvBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is sent while isWrongValue reports a problem; by then it has already put
                // the reason in tvWarn.
                if (!isWrongValue()) {
                    showLoading(PPCore.getInstance().authAdult(new ApiCallbackAdapter<Member>(){

                        @Override
                        public void onError(Throwable error) {
                            stopLoading();
                            // When the server reports too many attempts, the name and both ID
                            // fields are cleared. For other auth failures below, initWidget keeps
                            // the name and clears only the ID parts.
                            if (error instanceof ApiFailException && ((ApiFailException) error).getResultCode() == ErrorCode.API_ERR_AUTH_EXCEED_SSN_LIMIT) {
                                showDialog(DIAG_SSN_OVER);
                                initWidget(DIAG_SSN_OVER);
                            }
                            else if (error instanceof TokenExpiredException) {
                                handleTokenException();
                            }
                            else if (error instanceof RequestFailException || error instanceof TimeoutException) {
                                showDialog(911);
                            }
                            else {
                                // The local warning is hidden so it does not sit beside the
                                // server's failure dialog.
                                tvWarn.setVisibility(View.GONE);
                                showDialog(DIAG_SSN_FAIL);
                                initWidget(DIAG_SSN_FAIL);
                            }
                        }
                        
                        @Override
                        public void onSuccess(Member member) {
                            stopLoading();
                            // RESULT_OK tells the opener the approval went through; the returned
                            // Member is not passed on.
                            setResult(RESULT_OK);
                            finish();
                        }
                        
                    }, name.getEdit().getText().toString(), ssn1.getText().toString(), ssn2.getText().toString()));
                }
            }
        });

        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
    
    @Override
    protected int getButtonId() {
        return R.layout.pp_diag_adult_approve_btn;
    }

    @Override
    protected int getContentId() {
        return R.layout.pp_diag_adult_approve;
    }

    @Override
    protected String getDiagTitle() {
        return Utility.getResourceSafely(getResources(), R.string.pp_adult_approve);
    }
    
    @Override
    protected int getErrorDiagMsgId(int dialogId) {
        // Only the two ids owned by this class are mapped here; any other id, such as the 911
        // shown for request failures and timeouts, is resolved by PPDialog's mapping.
        if (dialogId == DIAG_SSN_OVER) {
            return R.string.pp_err_ssn_auth_limit_exceed;
        }
        else if (dialogId == DIAG_SSN_FAIL) {
            return R.string.pp_adult_auth_fail;
        }
        
        return super.getErrorDiagMsgId(dialogId);
    }
    
    /**
     * Called after a failed attempt. The ID parts are always emptied and focus leaves ssn2, while
     * the name is emptied only for DIAG_SSN_OVER.
     */
    public void initWidget(int dialogId) {
        if (dialogId == DIAG_SSN_OVER) {
            name.getEdit().setText("");
        }
        
        ssn1.setText("");
        ssn2.setText("");
        ssn2.clearFocus();
    }

    /**
     * Returns true when input is too short to send: a name under 2 characters, a first ID part
     * under 6, or a second under 7. For example, a 1-character name with full ID parts selects
     * pp_adult_wrong_name. resId stays 0 only when nothing is wrong, and getString is not reached
     * then.
     */
    protected boolean isWrongValue() {
        boolean bName = name.getEdit().getText().length() < 2;
        boolean bSsn = ssn1.getText().length() < 6 || ssn2.getText().length() < 7;
        int resId = 0;
        if (bName && bSsn) {
            resId = R.string.pp_adult_wrong_both;
        }
        else if (bName) {
            resId = R.string.pp_adult_wrong_name;
        }
        else if (bSsn) {
            resId = R.string.pp_adult_wrong_ssn;
        }
        
        boolean warn = bName || bSsn;
        if (warn) {
            tvWarn.setVisibility(View.VISIBLE);
            tvWarn.setText(getString(resId));
        }
        else {
            tvWarn.setVisibility(View.GONE);
        }
        return warn;
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apprvBtn = (Button) findViewById(R.id.pp_diag_adult_approve_confirmBtn);
        cancelBtn = (Button) findViewById(R.id.pp_diag_btn_cancel);
        name = (PPDialogEditItem) findViewById(R.id.pp_diag_adult_name);
        ssn1 = (EditText) findViewById(R.id.pp_diag_adult_ssn_1);
        ssn2 = (EditText) findViewById(R.id.pp_diag_adult_ssn_2);
        tvWarn = (TextView) findViewById (R.id.pp_diag_adult_warn);
        
        // Lets the keyboard's next action move from the first ID part to the second.
        ssn1.setNextFocusDownId(ssn2.getId());
        
        TvWatcher textWatcher = new TvWatcher();
        // Changes visibility of "wrong ssn-form text".
        name.getEdit().addTextChangedListener(textWatcher);
        ssn1.addTextChangedListener(textWatcher);
        // Moves focus to ssn2 as soon as ssn1 holds 6 characters, but only while ssn2 is still
        // empty, so editing the first part later does not pull focus away.
        ssn1.addTextChangedListener(new TextWatcher() {
            @Override public void afterTextChanged(Editable s) { }
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (ssn1.getText().length() == 6 && ssn2.getText().length() == 0) {
                    ssn2.requestFocus();
                }
            }
        });
        ssn2.addTextChangedListener(textWatcher);
        // Done or Enter on the last field acts like the approve button; returning false leaves the
        // event to the default handling as well.
        ssn2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || 
                    (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    apprvBtn.performClick();
                }
                return false;
            }
        });
        
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        // Listeners are attached last because they use the views looked up above.
        setListener();
    }
    
    /**
     * Only ever hides the warning; showing it is left to isWrongValue on the approve click. It
     * requires exact lengths of 6 and 7 and a name over 1 character, matching the minimums
     * isWrongValue enforces.
     */
    public class TvWatcher implements TextWatcher {
        @Override public void afterTextChanged(Editable s) { }
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (name.getEdit().length() > 1 && ssn1.length() == 6 && ssn2.length() == 7) {
                tvWarn.setVisibility(View.GONE);
            }
        }
    }
}
