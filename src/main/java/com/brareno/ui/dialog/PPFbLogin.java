/*
 * Runs the Facebook SDK's authorize flow, registers the resulting token with PPCore and reports
 * the outcome through the activity result. onCreate sets RESULT_CANCELED and requests
 * DIAG_FB_LOGIN, whose onCreateDialog case clears cookies and starts authorization instead of
 * building a dialog. fbDiagListener finishes directly on cancel. On completion it registers the
 * token while DIAG_LOADING is shown, then sets a result carrying the SNS extra before finishing.
 */
package com.brareno.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.SnsServiceToken;
import com.brareno.core.model.SnsService;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPBaseActivity;
import com.brareno.ui.internal.UIHelper;

public class PPFbLogin extends PPBaseActivity {

    private static final String[] PERMISSIONS = new String[]{"publish_stream"};
    private static final int DIAG_ERROR_CONFIRM = 988;
    private static final int DIAG_FB_LOGIN = 989;
    private static final int DIAG_LOADING = 987;
    private static final int DIAG_TEST = 993;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Default result with no extras, so a cancel or early exit reports cancellation without
        // the SNS extra.
        setResult(Activity.RESULT_CANCELED);
        showDialog(DIAG_FB_LOGIN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // removeDialog drops the activity's managed instances for each id this screen shows.
        removeDialog(DIAG_ERROR_CONFIRM);
        removeDialog(DIAG_LOADING);
        removeDialog(DIAG_FB_LOGIN);
    }

    /**
     * Every result set here carries the "SNS" extra set to SnsService.FB, so the caller can tell
     * which service produced it.
     */
    protected void setActResult(int ret) {
        Intent intent = new Intent();
        intent.putExtra("SNS", SnsService.FB);
        setResult(ret, intent);
    }

    Facebook.DialogListener fbDiagListener = new Facebook.DialogListener() {

        @Override
        public void onCancel() {
            finish();
        }

        @Override
        public void onComplete(Bundle values) {
            // The token is built from the values bundle that authorization returns. onPrepare
            // shows the loading dialog before the request, and both outcomes remove it, set the
            // result and finish.
            PPCore.getInstance().registerSnsToken(new ApiCallbackAdapter<Boolean>() {

                @Override
                public void onError(Throwable e) {
                    removeDialog(DIAG_LOADING);
                    setActResult(Activity.RESULT_CANCELED);
                    finish();
                }

                @Override
                public void onPrepare() {
                    showDialog(DIAG_LOADING);
                }

                @Override
                public void onSuccess(Boolean result) {
                    removeDialog(DIAG_LOADING);
                    setActResult(Activity.RESULT_OK);
                    finish();
                }

            }, SnsServiceToken.getFBToken(values));
        }

        // Dialog errors and SDK errors both request the error confirmation and set a cancelled
        // result with the SNS extra before finishing.
        @Override
        public void onError(DialogError e) {
            showDialog(DIAG_ERROR_CONFIRM);
            setActResult(Activity.RESULT_CANCELED);
            finish();
        }

        @Override
        public void onFacebookError(FacebookError e) {
            showDialog(DIAG_ERROR_CONFIRM);
            setActResult(Activity.RESULT_CANCELED);
            finish();
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        case DIAG_TEST:
            dialog = UIHelper.getLoadingDiag(PPFbLogin.this, R.string.pp_loading_facebook_token_reg);
            dialog.setCancelable(true);
            break;
        case DIAG_ERROR_CONFIRM:
            dialog = UIHelper.makeConfirmDiag(PPFbLogin.this, getString(R.string.pp_err_facebook_conn));
            break;

        case DIAG_LOADING:
            dialog = UIHelper.getLoadingDiag(PPFbLogin.this, R.string.pp_loading_facebook_token_reg);
            break;

        case DIAG_FB_LOGIN:
            // Clearing cookies drops any stored web session before authorize opens its login
            // screen.
            Util.clearCookies(PPCore.getInstance().getCtx());
            Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
            facebook.authorize(PPFbLogin.this, PERMISSIONS, -1, fbDiagListener);
            break;
        }

        return dialog;
    }

}
