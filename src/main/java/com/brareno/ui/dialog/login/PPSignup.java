/*
 * Runs the signup dialog. It has email, nickname and password fields, and it checks each one as
 * the user types. Email and nickname values that pass the format check go to PPCore for a
 * duplicate check, and the answers show up as warning texts and nickname OK/NO icons. The
 * visibility of each warning view is shared state: the approve click reads it, so a warning left
 * visible by a server check blocks submission even when the format is valid. Approve calls
 * PPCore.register. A duplicate-account error becomes a login with the same credentials, a
 * merge-required error finishes with 777 and a merge intent, and success finishes with 13 or 14.
 * onCreate must call setWidget before hiding the warnings and calling setListener.
 */
package com.brareno.ui.dialog.login;

import android.content.Intent;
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
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.dialog.login.MembershipProcessController.LoginFlow;
import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.NonSpaceInputFilter;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPDialogEditItem;

import java.util.ArrayList;

/**
 * <P>라인 설명 :</p>
 * 회원 가입 다이얼로그 클래스.
 */
public class PPSignup extends PPDialog {

    // flow
    LoginFlow flow;

    // edit items
    PPDialogEditItem email;
    PPDialogEditItem nick;
    PPDialogEditItem pass;

    // TextView
    TextView emailWarn;
    /**
     * The visibility of these three warnings is also validation state: checkValidity and
     * checkNicknameValid treat any visible warning as a failed field.
     */
    TextView nickWarn;
    TextView passWarn;

    // Button
    Button loginBtn;
    Button apprvBtn;
    Button cancelBtn;

    TextView tvEula;
    TextView tvEulaPrivacy;
    TextView tvEulaLoc;

    /**
     * Bundle key under which onSaveInstanceState stores the field values as a String array in
     * email, nick, pass order.
     */
    private static String BDL_KEY_VAL = "VALS";

    Bundle openerBundle = null;

    // dialogID
    final int DIAG_LOGIN_ERROR = 931;

    /**
     * Modes for showNicknameCheckIcon: GONE hides both icons, SHOW_OK shows only the OK icon and
     * SHOW_NO shows only the NO icon.
     */
    private final int NICKNAME_GONE = 0;

    private final int NICKNAME_SHOW_OK = 1;

    private final int NICKNAME_SHOW_NO = 2;

    /**
     * Checks the nickname on every edit and again when focus leaves the field. A well-formed value
     * gets a server duplicate check, while a malformed one hides the icons and shows the length
     * warning.
     */
    private final class NickNameListener implements TextWatcher, View.OnFocusChangeListener {

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
            String val = s.toString();
            // Only values that pass the local format check reach the server. Any other value gets
            // the length warning at once with no network call.
            if (MemberValidator.isValidMemberAttrFormat(MemberAttribute.NICKNAME, val)) {
                checkDuplicate(val, MemberAttribute.NICKNAME);
            } else {
                showNicknameCheckIcon(NICKNAME_GONE);
                nickWarn.setVisibility(View.VISIBLE);
                nickWarn.setText(getString(R.string.pp_signup_nick_wrong_length));
            }
        }

        @Override
        public final void onFocusChange(View v, boolean hasFocus) {
            // Icons are cleared on every focus change, both gaining and losing focus.
            showNicknameCheckIcon(NICKNAME_GONE);
            if (!hasFocus) {
                String val = nick.getEdit().getText().toString();
                // On blur, any value of two or more characters is checked again without the local
                // format check, so the server answer alone decides the warning.
                if (val.length() > 1) {
                    checkDuplicate(val, MemberAttribute.NICKNAME);
                }
            }
        }
    }

    /**
     * Asks PPCore whether val is free for mode, which is NICKNAME or EMAIL here, and writes the
     * answer into the matching warning view. Only nickname checks drive the loading spinner and
     * the OK/NO icons.
     */
    private void checkDuplicate(final String val, final MemberAttribute mode) {
        ApiCallbackAdapter<MemberAttirbuteDupCheckResult> callback = new ApiCallbackAdapter<MemberAttirbuteDupCheckResult>() {

            @Override
            public void onPrepare() {
                // The nickname loading indicator and icons are shown only for NICKNAME checks.
                if (mode == MemberAttribute.NICKNAME) {
                    nick.getLoading().setVisibility(View.VISIBLE);
                    nick.getIconNO().setVisibility(View.GONE);
                    nick.getIconOK().setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(final MemberAttirbuteDupCheckResult entity) {
                // Hidden for both modes. For an email check onPrepare never showed it, so this has
                // no visible effect.
                nick.getLoading().setVisibility(View.GONE);

                switch (mode) {
                case NICKNAME:
                    if (entity == MemberAttirbuteDupCheckResult.AVAILABLE) {
                        nickWarn.setVisibility(View.GONE);
                        showNicknameCheckIcon(NICKNAME_SHOW_OK);
                    } else if (entity == MemberAttirbuteDupCheckResult.DUPLICATE) {
                        nickWarn.setVisibility(View.VISIBLE);
                        nickWarn.setText(getString(R.string.pp_signup_nick_wrong_already));
                    } else if (entity == MemberAttirbuteDupCheckResult.NGWORD) {
                        nickWarn.setVisibility(View.VISIBLE);
                        nickWarn.setText(getString(R.string.pp_signup_nick_wrong_ngword));
                    }
                    break;
                case EMAIL:
                    // An email result other than AVAILABLE, INVALID or DUPLICATE leaves the
                    // warning as it was.
                    if (entity == MemberAttirbuteDupCheckResult.AVAILABLE) {
                        emailWarn.setVisibility(View.GONE);
                    } else if (entity == MemberAttirbuteDupCheckResult.INVALID) {
                        emailWarn.setVisibility(View.VISIBLE);
                        emailWarn.setText(getString(R.string.pp_signup_email_wrong));
                    } else if (entity == MemberAttirbuteDupCheckResult.DUPLICATE) {
                        emailWarn.setVisibility(View.VISIBLE);
                        emailWarn.setText(getString(R.string.pp_signup_email_wrong_already));
                    }
                    break;
                default:
                    break;
                }

            }

            @Override
            public void onError(final Throwable e) {
                nick.getLoading().setVisibility(View.GONE);

                // 체크 실패
                if (e instanceof RequestFailException || e instanceof TimeoutException) {
                    if (mode == MemberAttribute.NICKNAME) {
                        nickWarn.setVisibility(View.GONE);
                    } else {
                        emailWarn.setVisibility(View.GONE);
                    }
                } else {
                    if (mode == MemberAttribute.NICKNAME) {
                        nickWarn.setVisibility(View.VISIBLE);
                        // Only the nickname has an icon to flip to NO. The email branch just makes
                        // its warning visible.
                        showNicknameCheckIcon(NICKNAME_SHOW_NO);
                    } else {
                        emailWarn.setVisibility(View.VISIBLE);
                    }
                }

            }

        };

        // The answer arrives through the callback above. This call returns nothing that is used
        // here.
        PPCore.getInstance().checkDuplicate(callback, mode, val.toString());

    }

    /**
     * The default case covers NICKNAME_GONE and any other value, hiding both icons.
     */
    private void showNicknameCheckIcon(int mode) {
        switch (mode) {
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
        }
    }

    /**
     * Static and given its views through the constructor. It shows the password format warning
     * live and turns Done or Enter into an approve click.
     */
    static class PasswordListener implements TextWatcher, TextView.OnEditorActionListener {
        TextView passWarn;
        Button apprvBtn;

        public PasswordListener(TextView passWarn, Button apprvBtn) {
            this.passWarn = passWarn;
            this.apprvBtn = apprvBtn;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String val = s.toString();
            if (MemberValidator.isValidMemberAttrFormat(MemberAttribute.PASSWORD, val)) {
                passWarn.setVisibility(View.GONE);
            } else {
                passWarn.setVisibility(View.VISIBLE);
                passWarn.setText(R.string.pp_signup_pass_wrong);
            }
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // event is null for plain IME actions, hence the null check. Returning false also lets
            // the editor run its own default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                apprvBtn.performClick();
            }
            return false;
        }

    }

    private final class ApproveBtnListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            // Further taps do nothing while a register request is loading.
            if (isLoading()) {
                return;
            }

            // The three checks run as separate statements rather than in one && chain, so every
            // invalid field shows its warning in a single tap.
            boolean emailRslt = checkValidity(MemberAttribute.EMAIL, email, emailWarn, R.string.pp_signup_email_wrong);
            boolean nickRslt = checkNicknameValid();
            boolean passRslt = checkValidity(MemberAttribute.PASSWORD, pass, passWarn, R.string.pp_signup_pass_wrong);

            // The approve button stays disabled until a register or login callback enables it
            // again, or until the dialog finishes.
            if (emailRslt && nickRslt && passRslt) {
                // disable apprv btn
                apprvBtn.setEnabled(false);
                // req.
                showLoading(PPCore.getInstance().register(new RegisterCallback(), email.getEditVal(), nick.getEditVal(), pass.getEditVal()));
            }
        }
    }

    /**
     * Fails when the nickname format is invalid or a warning is already visible. Example: a
     * well-formed nickname left with a visible DUPLICATE warning returns false, shows the NO icon
     * and keeps the already-taken text.
     */
    private boolean checkNicknameValid() {
        boolean returnValue = true;

        if (!MemberValidator.isValidMemberAttrFormat(MemberAttribute.NICKNAME, nick.getEditVal()) || nickWarn.getVisibility() == View.VISIBLE) {
            nickWarn.setVisibility(View.VISIBLE);
            showNicknameCheckIcon(NICKNAME_SHOW_NO);

            // An ngword message is kept. Any other visible message is replaced by the length text
            // when the format is bad, or by the already-taken text when the format is good.
            if (!nickWarn.getText().equals(getString(R.string.pp_signup_nick_wrong_ngword))) {
                if (!MemberValidator.isValidMemberAttrFormat(MemberAttribute.NICKNAME, nick.getEditVal())) {
                    nickWarn.setText(R.string.pp_signup_nick_wrong_length);
                } else {
                    nickWarn.setText(R.string.pp_signup_nick_wrong_already);
                }
            }
            returnValue = false;
        }
        return returnValue;
    }

    /**
     * Shared by email and password. It fails on a bad format or a visible warning, and sets msgId
     * only when the warning was hidden. Example: a valid email whose DUPLICATE warning is showing
     * returns false and keeps the already-registered text.
     */
    private boolean checkValidity(MemberAttribute mode, PPDialogEditItem obj, TextView warn, int msgId) {
        boolean returnValue = true;
        if (!MemberValidator.isValidMemberAttrFormat(mode, obj.getEditVal()) || warn.getVisibility() == View.VISIBLE) {
            if (warn.getVisibility() != View.VISIBLE) {
                warn.setText(msgId);
            }
            warn.setVisibility(View.VISIBLE);
            returnValue = false;
        }
        return returnValue;
    }

    /**
     * Handles the register request sent from the approve button. Each failure path ends loading,
     * except the duplicate-account path, which hands over to tryLogin.
     */
    private final class RegisterCallback extends ApiCallbackAdapter<RegisterResult> {

        /**
         * Called when a register request is already in progress. It undoes the loading state and
         * approve disable that onClick set up.
         */
        @Override
        public final void onAlreadyRunning() {
            stopLoading();
            apprvBtn.setEnabled(true);
        }

        @Override
        public final void onError(final Throwable e) {

            if (e instanceof ApiFailException) {
                ApiFailException exception = (ApiFailException) e;
                // duplicated email
                if (exception.resultCode == ErrorCode.API_ERR_REGISTER_DUP_ACCOUNT) {

                    tryLogin();
                } else {
                    stopLoading();
                    // Merge required: saves the apps from the "apps" error parameter, then returns
                    // result 777 with a merge intent built from the entered credentials.
                    if (exception.resultCode == ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE) {
                        LoginControllerDataStore.saveMergedApps(exception.errorParams.get("apps"));
                        Intent data = DialogUtil.createMemberMergeIntent(email.getEditVal(), pass.getEditVal());
                        setResult(777, data);
                        finish();
                    } else {
                        showErrorDiaglog(e);
                        apprvBtn.setEnabled(true);
                    }
                }
            } else {
                // Errors that are not ApiFailException also re-enable the approve button.
                stopLoading();
                showErrorDiaglog(e);
                apprvBtn.setEnabled(true);
            }
        }

        /**
         * Logs in with the entered credentials through a DialogUtil.DialogLoginCallback bound to
         * this dialog. Only onError is overridden here, so success handling comes from that class.
         */
        private void tryLogin() {
            // Login
            DialogUtil.DialogLoginCallback callback = new DialogUtil.DialogLoginCallback(PPSignup.this) {
                @Override
                public void onError(final Throwable e) {
                    // Each login failure first ends loading and enables approve again, then picks
                    // which error UI to show.
                    stopLoading();
                    apprvBtn.setEnabled(true);

                    if (e instanceof ApiFailException) {
                        ApiFailException exception = (ApiFailException) e;
                        if (exception.resultCode == ErrorCode.API_ERR_AUTH_MEMBER) {
                            // getErrorDiagMsgId maps DIAG_LOGIN_ERROR to the pp_login_fail
                            // message.
                            showDialog(DIAG_LOGIN_ERROR);
                        } else if (exception.resultCode == ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE) {
                            LoginControllerDataStore.saveMergedApps(exception.errorParams.get("apps"));
                            Intent data = DialogUtil.createMemberMergeIntent(email.getEditVal(), pass.getEditVal());
                            setResult(777, data);
                            finish();
                        } else {
                            showErrorDiaglog(e);
                        }
                    } else {
                        showErrorDiaglog(e);
                    }
                }
            };

            PPCore.getInstance().login(callback, email.getEditVal(), pass.getEditVal(), false);
        }

        @Override
        public final void onSuccess(final RegisterResult entity) {

            // getApps may return null, and the apps are saved only when present.
            ArrayList<App> apps = entity.getApps();

            if (apps != null) {
                LoginControllerDataStore.saveMergedApps(apps);
            }

            // Result code 13 when PPCore requires adult authentication, otherwise 14.
            int resultCode = PPCore.getInstance().isRequireAdultAuth() ? 13 : 14;
            setResult(resultCode);

            stopLoading();
            finish();
        }

    }

    /**
     * Static email watcher. A bad format shows the warning. A valid format hides it and calls the
     * checkDuplicate hook, which is empty here and overridden in setListener.
     */
    static class EamilTextWatcher implements TextWatcher {
        TextView emailWarn;

        public EamilTextWatcher(TextView view) {
            emailWarn = view;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable text) {
            if (MemberValidator.isValidMemberAttrFormat(MemberAttribute.EMAIL, text.toString())) {
                emailWarn.setVisibility(View.GONE);
                checkDuplicate(text.toString(), MemberAttribute.EMAIL);
            } else {
                emailWarn.setVisibility(View.VISIBLE);
                emailWarn.setText(R.string.pp_signup_email_wrong);
            }
        }

        /**
         * 중복 확인. 하위 클래스에서 구현한다.
         */
        public void checkDuplicate(String string, MemberAttribute memberAttribute) {
        }
    }

    /**
     * Wires every input and button listener. It needs setWidget to have filled the view fields
     * first.
     */
    private void setListener() {

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(12);
                finish();
            }
        });

        email.getEdit().setFilters(new InputFilter[] { new NonSpaceInputFilter() });

        email.getEdit().addTextChangedListener(new EamilTextWatcher(emailWarn) {
            @Override
            public void afterTextChanged(Editable text) {
                // super runs first, so the format warning and duplicate check happen before the
                // nickname prefill below.
                super.afterTextChanged(text);

                if (text.toString().contains("@") && nick.getEdit().length() == 0) {
                    nick.getEdit().append(text.toString().substring(0, text.toString().indexOf("@")));
                }

            }

            @Override
            public void checkDuplicate(String source, MemberAttribute memberAttribute) {
                // Always forwards to the outer checkDuplicate with EMAIL, whatever attribute is
                // passed in.
                PPSignup.this.checkDuplicate(source, MemberAttribute.EMAIL);
            }

        });

        NickNameListener nickListener = new NickNameListener();
        nick.getEdit().addTextChangedListener(nickListener);
        nick.getEdit().setOnFocusChangeListener(nickListener);
        // setFilters replaces any earlier filters: the nickname is capped at 12 characters and
        // also gets NonSpaceInputFilter.
        nick.getEdit().setFilters(new InputFilter[] { new InputFilter.LengthFilter(12), new NonSpaceInputFilter() });

        PasswordListener passwordListener = new PasswordListener(passWarn, apprvBtn);
        pass.getEdit().addTextChangedListener(passwordListener);
        pass.getEdit().setOnEditorActionListener(passwordListener);

        apprvBtn.setOnClickListener(new ApproveBtnListener());

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Looks up every field and warning view and sets the input types. Most other methods
     * dereference these fields, so this must run first.
     */
    private void setWidget() {
        email = (PPDialogEditItem) findViewById(R.id.pp_diag_signup_email);
        email.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        nick = (PPDialogEditItem) findViewById(R.id.pp_diag_signup_nick);

        pass = (PPDialogEditItem) findViewById(R.id.pp_diag_signup_pass);
        pass.getEdit().setTransformationMethod(new PasswordTransformationMethod());
        pass.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // The typeface is reset after setting the input type, because a password input type can
        // switch the field to a monospace font.
        pass.getEdit().setTypeface(Typeface.DEFAULT);

        emailWarn = (TextView) findViewById(R.id.pp_diag_signup_email_warn);
        nickWarn = (TextView) findViewById(R.id.pp_diag_signup_nick_warn);
        passWarn = (TextView) findViewById(R.id.pp_diag_signup_pass_warn);

        loginBtn = (Button) findViewById(R.id.pp_diag_signup_loginBtn);
        apprvBtn = (Button) findViewById(R.id.pp_diag_signup_apprvBtn);
        cancelBtn = (Button) findViewById(R.id.pp_diag_signup_cancelBtn);
    }

    @Override
    protected int getButtonId() {
        return R.layout.pp_diag_signup_btn;
    }

    @Override
    protected int getContentId() {
        return R.layout.pp_diag_signup;
    }

    /**
     * Maps this dialog's own DIAG_LOGIN_ERROR id to pp_login_fail and leaves every other code to
     * PPDialog.
     */
    @Override
    protected int getErrorDiagMsgId(final int errorCode) {
        int ret = 0;
        switch (errorCode) {
        case DIAG_LOGIN_ERROR:
            ret = R.string.pp_login_fail;
            break;
        default:
            ret = super.getErrorDiagMsgId(errorCode);
        }

        return ret;
    }

    @Override
    protected String getDiagTitle() {
        return Utility.getResourceSafely(getResources(), R.string.pp_signup);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored except in the AutoLoginFirstRunPassword flow, where it cancels. super is
        // never called, so in other flows the dialog stays open.
        if (flow == LoginFlow.AutoLoginFirstRunPassword) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWidget();
        // Warnings start hidden, so no field counts as failed until a check shows its warning.
        emailWarn.setVisibility(View.GONE);
        nickWarn.setVisibility(View.GONE);
        passWarn.setVisibility(View.GONE);

        Intent it = getIntent();
        // The flow comes from the "FLOW" intent extra. If the extra is absent it is null, and back
        // never closes the dialog.
        flow = (LoginFlow) it.getSerializableExtra("FLOW");

        btnLayout.setBackgroundResource(R.drawable.pp_diag_bottom_bg_1);

        tvEula = (TextView) findViewById(R.id.pp_diag_signup_eula);
        tvEulaPrivacy = (TextView) findViewById(R.id.pp_diag_signup_eula_privacy);
        tvEulaLoc = (TextView) findViewById(R.id.pp_diag_signup_eula_loc);

        // Html.fromHtml with a u tag underlines the link label.
        tvEula.setText(Html.fromHtml(String.format("<u>%s</u>", Utility.getResourceSafely(getResources(), R.string.pp_eula))));
        tvEula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showEula(PPSignup.this, new EulaLinkItem(R.string.pp_eula, R.string.pp_eula_url));
            }
        });

        tvEulaPrivacy.setText(Html.fromHtml(String.format("<u>%s</u>", Utility.getResourceSafely(getResources(), R.string.pp_eula_privacy))));
        tvEulaPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showEula(PPSignup.this, new EulaLinkItem(R.string.pp_eula_privacy, R.string.pp_eula_privacy_url));
            }
        });

        // The location EULA link and the pipe before it are shown only for a Korean locale.
        if (!Utility.isKoreanLocale()) {
            findViewById(R.id.pp_diag_tv_second_pipe).setVisibility(View.GONE);
            tvEulaLoc.setVisibility(View.GONE);
        } else {
            tvEulaLoc.setText(Html.fromHtml(String.format("<u>%s</u>", Utility.getResourceSafely(getResources(), R.string.pp_eula_loc))));
            tvEulaLoc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.showEula(PPSignup.this, new EulaLinkItem(R.string.pp_eula_loc, R.string.pp_eula_loc_long, R.string.pp_eula_loc_url));
                }
            });
        }

        // The cancel button is made visible only in standalone mode. Otherwise it keeps its layout
        // visibility.
        if (PPCore.getInstance().getConfig().optionalConfig.isStandalone) {
            cancelBtn.setVisibility(View.VISIBLE);
        }

        // Listeners are attached last, after the views are found and the warnings hidden.
        setListener();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        // Values come back in saved order. Setting the text fires the field listeners, so restored
        // values are checked again and may start duplicate checks.
        String[] vals = savedInstanceState.getStringArray(BDL_KEY_VAL);
        if (vals != null) {
            email.getEdit().setText(vals[0]);
            nick.getEdit().setText(vals[1]);
            pass.getEdit().setText(vals[2]);
        }
        // Puts the email cursor at the end of any restored text.
        email.getEdit().setSelection(email.getEditVal().length());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Bundle b = new Bundle();
        // Collected in email, nick, pass order, which onRestoreInstanceState relies on.
        String[] vals = { email.getEditVal(), nick.getEditVal(), pass.getEditVal() };
        b.putStringArray(BDL_KEY_VAL, vals);
        outState.putAll(b);
        super.onSaveInstanceState(outState);
    }
}
