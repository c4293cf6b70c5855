/*
 * Runs a Chinese social-network sign-in and reports the outcome to the caller through
 * setActResult. The "SNS" intent extra chooses the flow: WEIBO builds an authorization request and
 * shows a PPSNSConnDialog, whose callback exchanges the returned verifier for a token and secret,
 * while any other value starts a third-party SDK login whose callback is AuthListener. Either
 * flow, on success, registers the token with PPCore and shows a loading dialog while the call
 * runs. Success sets RESULT_OK, cancels and errors set RESULT_CANCELED, and each path then
 * finishes the activity.
 */
package com.brareno.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import c.a_2;
import c.b_2;
import c.e;
import c.i;
import c.l;

import com.a.a.c_2;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.SnsServiceToken;
import com.brareno.core.model.SnsService;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPBaseActivity;
import com.brareno.ui.internal.UIHelper;

public class PPChineseSnsLogin extends PPBaseActivity {

    /**
     * Callback for the SDK login; every method reports SnsService.KAIXIN and ends by finishing the
     * activity, except onAuthComplete, which finishes only once registration returns.
     */
    class AuthListener implements com.a.a.b.a_2 {
        @Override
        public void onAuthCancel(Bundle values) {
            showDialog(DIAG_ERROR_CONFIRM_KAIXIN);
            setActResult(RESULT_CANCELED, SnsService.KAIXIN);
            PPChineseSnsLogin.this.finish();
        }

        @Override
        public void onAuthCancelLogin() {
            showDialog(DIAG_ERROR_CONFIRM_KAIXIN);
            setActResult(RESULT_CANCELED, SnsService.KAIXIN);
            PPChineseSnsLogin.this.finish();
        }

        @Override
        public void onAuthComplete(Bundle values) {
            // The SDK's access_token is registered with an empty secret; the result is set only
            // after the server call succeeds or fails.
            PPCore.getInstance().registerSnsToken(new ApiCallbackAdapter<Boolean>() {

                @Override
                public void onError(Throwable throwable) {
                    removeDialog(DIAG_LOADING);
                    setActResult(RESULT_CANCELED, SnsService.KAIXIN);
                    PPChineseSnsLogin.this.finish();
                }

                @Override
                public void onPrepare() {
                    showDialog(DIAG_LOADING);
                }

                @Override
                public void onSuccess(Boolean result) {
                    removeDialog(DIAG_LOADING);
                    setActResult(RESULT_OK, SnsService.KAIXIN);
                    PPChineseSnsLogin.this.finish();
                }
            }, SnsServiceToken.getChineseSNSToken(SnsService.KAIXIN, values.getString("access_token"), ""));
        }

        @Override
        public void onAuthError(com.a.a.a.a_2 error) {
            // An auth error shows the token-registration message rather than the connect-error one
            // before cancelling.
            removeDialog(DIAG_LOADING);
            showDialog(DIAG_CANCEL_CONFIRM_KAIXIN);
            setActResult(RESULT_CANCELED, SnsService.KAIXIN);
            PPChineseSnsLogin.this.finish();
        }

        @Override
        public void onCancel() {
            // A plain cancel sets the result without showing any dialog.
            setActResult(RESULT_CANCELED, SnsService.KAIXIN);
            PPChineseSnsLogin.this.finish();
        }
    }

    /**
     * Dialog ids for showDialog and onCreateDialog; each service has an error id and a
     * cancel-confirm id.
     */
    private static final int DIAG_LOADING = 970;

    private static final int DIAG_ERROR_CONFIRM_WEIBO = 980;
    private static final int DIAG_ERROR_CONFIRM_KAIXIN = 981;

    private static final int DIAG_CANCEL_CONFIRM_WEIBO = 990;
    private static final int DIAG_CANCEL_CONFIRM_KAIXIN = 991;

    /**
     * The Weibo auth dialog, held so onDestroy can drop the reference.
     */
    private PPSNSConnDialog dialog;

    @Override
    protected Dialog onCreateDialog(int id) {
        // Each listed id maps to a confirm dialog with its service-specific message.
        Dialog diag = null;
        switch (id) {
            case DIAG_ERROR_CONFIRM_WEIBO:
                diag = UIHelper.makeConfirmDiag(this, getString(R.string.pp_err_weibo_conn));
                break;
            case DIAG_ERROR_CONFIRM_KAIXIN:
                diag = UIHelper.makeConfirmDiag(this, getString(R.string.pp_err_kaixin_conn));
                break;
            case DIAG_CANCEL_CONFIRM_WEIBO:
                diag = UIHelper.makeConfirmDiag(this, getString(R.string.pp_err_reg_sns_token_weibo));
                break;
            case DIAG_CANCEL_CONFIRM_KAIXIN:
                diag = UIHelper.makeConfirmDiag(this, getString(R.string.pp_err_reg_sns_token_kaixin));
                break;
        }
        return diag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only an extra exactly equal to "WEIBO" selects Weibo; any other string falls through to
        // KAIXIN.
        final SnsService sns = getIntent().getStringExtra("SNS").equals(SnsService.WEIBO.name()) ? SnsService.WEIBO : SnsService.KAIXIN;

        if (sns == SnsService.WEIBO) {
            Uri requestTokenUri = null;
            // The consumer key and secret system properties are set before the auth request is
            // built.
            System.setProperty("weibo4j.oauth.consumerKey", a_2.a);
            System.setProperty("weibo4j.oauth.consumerSecret", a_2.b);

            i.a();
            a_2 weiboAuth = i.b();

            try {
                l authRequest = weiboAuth.a("brareno://weibo");
                requestTokenUri = Uri.parse(authRequest.d() + "&from=android");
                i.a().a(authRequest);
            } catch (e ex) {
                showDialog(DIAG_ERROR_CONFIRM_WEIBO);
                finish();
            }

            // The dialog opens only when the request step produced a URI; on failure the error
            // dialog is shown and the activity finishes instead.
            if (requestTokenUri != null) {
                dialog = weiboAuthDialog(sns, requestTokenUri);
                dialog.show();
            }
        } else {
            // Permission scopes passed to the SDK login in the KAIXIN branch.
            String[] permissions = {
                    "basic",
                    "create_records",
                    "user_records",
                    "send_message"
            };

            c_2.a(this);
            com.a.a.a_2 sdk = com.a.a.a_2.a();
            com.a.a.a_2.a(this);
            sdk.a(this, permissions, new AuthListener());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dialog = null;
    }


    private PPSNSConnDialog weiboAuthDialog(final SnsService sns, Uri requestTokenUri) {
        // Callbacks from the Weibo dialog; the service passed back is what the result intent
        // reports.
        return new PPSNSConnDialog(PPChineseSnsLogin.this, sns, requestTokenUri, new PPSNSConnDialog.PPChineseoAuthListener() {
            @Override
            public void onCancel(final SnsService sns) {
                showDialog(DIAG_CANCEL_CONFIRM_WEIBO);
                setActResult(RESULT_CANCELED, sns);
                finish();
            }

            @Override
            public void onComplete(Uri uri, final SnsService sns) {
                // The token and secret stay empty only when the exchange fails, and in that case
                // the method returns before registering anything.
                String token = "";
                String secret = "";
                try {
                    // The oauth_verifier query parameter from the callback URI is exchanged for an
                    // access token, whose two parts become token and secret.
                    b_2 accessToken = i.a().c().b(uri.getQueryParameter("oauth_verifier"));
                    i.a().a(accessToken);

                    token = accessToken.b();
                    secret = accessToken.a();
                } catch (Exception ex) {
                    showDialog(DIAG_ERROR_CONFIRM_WEIBO);
                    setActResult(RESULT_CANCELED, sns);
                    finish();
                    return;
                }

                // Registration mirrors the KAIXIN path but passes the real secret.
                PPCore.getInstance().registerSnsToken(new ApiCallbackAdapter<Boolean>() {
                    @Override
                    public void onError(Throwable throwable) {
                        removeDialog(DIAG_LOADING);
                        setActResult(RESULT_CANCELED, sns);
                        PPChineseSnsLogin.this.finish();
                    }

                    @Override
                    public void onPrepare() {
                        showDialog(DIAG_LOADING);
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        removeDialog(DIAG_LOADING);
                        setActResult(RESULT_OK, sns);
                        PPChineseSnsLogin.this.finish();
                    }
                }, SnsServiceToken.getChineseSNSToken(sns, token, secret));
            }

            @Override
            public void onError(SnsService sns) {
                showDialog(DIAG_ERROR_CONFIRM_WEIBO);
                setActResult(RESULT_CANCELED, sns);
                finish();
            }
        });
    }

    protected void setActResult(int resultCode, SnsService value) {
        // Every result carries the service under "SNS", the same key the launching intent used, so
        // the caller can tell which service the result is for.
        Intent it = new Intent();
        it.putExtra("SNS", value);
        setResult(resultCode, it);
    }

}
