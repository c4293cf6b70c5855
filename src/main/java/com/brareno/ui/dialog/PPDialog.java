/*
 * Builds a shared framed screen for its subclasses and runs their loading and error dialogs
 * through the activity's managed-dialog ids. onCreate inflates the common frame and sets its title
 * from getDiagTitle. It then inflates the subclass's content and optional button layouts into that
 * frame, so subclasses can find their own views only after calling super.onCreate. showLoading
 * stores an AsyncTask before showing DIAG_LOADING, and cancelling that dialog cancels the stored
 * task. showErrorDiaglog turns an exception into a dialog id, and onCreateDialog turns the id into
 * a message through getErrorDiagMsgId, which subclasses extend with their own ids.
 */
package com.brareno.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPBaseActivity;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

public abstract class PPDialog extends PPBaseActivity {

    /**
     * Managed-dialog ids passed to showDialog; onCreateDialog dispatches on them, so ids added by
     * subclasses must differ from these four.
     */
    protected final int DIAG_NETWORK_ERROR = 911;
    protected final int DIAG_PROCESS_ERROR = 912;
    protected final int DIAG_PROCESS_ERROR_DUP_EMAIL = 913;
    protected final int DIAG_LOADING = 914;

    /**
     * Maps an error dialog id to a string resource; DIAG_PROCESS_ERROR and any unknown id both get
     * the generic failure text, so an id that no override handles still yields a usable message.
     */
    protected int getErrorDiagMsgId(int dialogId) {
        switch (dialogId) {
            case DIAG_NETWORK_ERROR:
                return R.string.pp_error_network_diag;

            case DIAG_PROCESS_ERROR:
                return R.string.pp_err_message_fail;

            case DIAG_PROCESS_ERROR_DUP_EMAIL:
                return R.string.pp_signup_email_wrong_already;

            default:
                return R.string.pp_err_message_fail;
        }
    }

    protected LinearLayout contentLayout;
    protected LinearLayout btnLayout;
    protected ScrollView scrollView;
    protected RelativeLayout headLayout;

    /**
     * getContentId names the layout inflated into the content area; getButtonId names the button
     * layout, and a value of zero or less skips button inflation; getDiagTitle supplies the header
     * text.
     */
    protected abstract int getContentId();
    protected abstract int getButtonId();
    protected abstract String getDiagTitle();

    /**
     * Subclasses return false to keep the theme background; it is checked before super.onCreate,
     * so Utility.setBackground runs before the base activity initializes.
     */
    protected boolean useBackgroundImage() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (useBackgroundImage()) {
            Utility.setBackground(this);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.pp_diag);

        ViewGroup vGroup = (ViewGroup)findViewById(R.id.pp_diag);
        // The frame's top margin is replaced with the base dimension rather than added to;
        // Util.isGalaxyS() adds a second dimension on top, e.g. a base of 40px plus 10px gives
        // 50px.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)vGroup.getLayoutParams();
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.pp_diag_margin_top);

        if (Util.isGalaxyS()) {
            params.topMargin += getResources().getDimensionPixelSize(R.dimen.pp_diag_margin_top_galaxys);
        }

        vGroup.setLayoutParams(params);

        TextView tv = (TextView)findViewById(R.id.pp_diag_head_txt);
        tv.setText(getDiagTitle());

        scrollView = (ScrollView)findViewById(R.id.pp_diag_scroll);

        contentLayout = (LinearLayout)findViewById(R.id.pp_diag_content);
        // Inflating with contentLayout as root attaches the subclass layout's views as children of
        // the content area.
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        inflater.inflate(getContentId(), contentLayout);

        btnLayout = (LinearLayout)findViewById(R.id.pp_diag_bottom);
        int id = getButtonId();

        // A subclass returning 0 from getButtonId leaves the bottom area empty.
        if (id > 0) {
            inflater.inflate(id, btnLayout);
        }

        // Hides the logo image when Util.isOlympicEdition reports true for the configured target
        // server and app id.
        if (Util.isOlympicEdition(PPCore.getInstance().getConfig().targetServer, PPCore.getInstance().getConfig().appId)) {
            ImageView logo= (ImageView)findViewById(R.id.pp_diag_bi);
            logo.setVisibility(View.GONE);
        }

    }

    /**
     * Shows a confirmation for an expired token; its button sets result code 20 and finishes, so
     * the calling activity receives 20 instead of its usual result.
     */
    protected void handleTokenException() {

        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(20); // refresh;
                finish();
            }
        };

        UIHelper.showConfirmDiag(PPDialog.this, getString(R.string.pp_err_token_expired), false, listener);

    }

    /**
     * Called once per id by the managed-dialog mechanism, so each error message is looked up only
     * the first time that id is shown.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {

        Dialog dialog;

        if (id == DIAG_LOADING) {
            dialog = new Dialog(this, R.style.pp_dialog_loading);
            dialog.setContentView(R.layout.pp_diag_loading);

            // Reads the loadingTask field when the cancel happens rather than capturing it, so it
            // cancels whichever task showLoading stored last; clearing the field then makes
            // isLoading return false.
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (loadingTask != null) {
                        loadingTask.cancel(true);
                        loadingTask = null;
                    }
                }
            };

            dialog.setOnCancelListener(cancelListener);
        } else {
            dialog = UIHelper.makeConfirmDiag(PPDialog.this, getString(getErrorDiagMsgId(id)));
        }


        return dialog;
    }


    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        // Runs on every show of the loading dialog and sizes its window to the frame's measured
        // size, so the overlay matches the frame.
        if (id == DIAG_LOADING) {

            View v = findViewById(R.id.pp_diag);

            dialog.getWindow().setLayout(v.getMeasuredWidth(), v.getMeasuredHeight());

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Gravity comes from the theme's android:layout_gravity attribute and falls back to
            // NO_GRAVITY; the TypedArray is recycled once read.
            TypedArray ta = getTheme().obtainStyledAttributes(new int[] {android.R.attr.layout_gravity});
            int gravity = ta.getInt(0, Gravity.NO_GRAVITY);
            params.gravity = gravity;

            ta.recycle();

            // The vertical offset repeats the frame's top margin from onCreate so the loading
            // window lines up with the frame; Util.isGalaxyS() and Util.isGalaxyS2() each add
            // their own extra dimension, and both apply if both report true.
            params.y = getWindow().getAttributes().y + getResources().getDimensionPixelSize(R.dimen.pp_diag_margin_top);

            if (Util.isGalaxyS()) {
                params.y += getResources().getDimensionPixelSize(R.dimen.pp_diag_margin_top_galaxys);
            }
            if (Util.isGalaxyS2()) {
                params.y += getResources().getDimensionPixelSize(R.dimen.pp_diag_loading_margin_top_galaxys);
            }

            dialog.getWindow().setAttributes(params);
            // Hides the soft keyboard for the window that holds the content area while loading is
            // shown.
            UIHelper.hideKeyboard(getApplicationContext(), contentLayout.getWindowToken());

        } else {
            super.onPrepareDialog(id, dialog);
        }


    }

    AsyncTask<?, Integer, ?> loadingTask;

    /**
     * True only while a stored task exists and has not reached FINISHED; a pending or running task
     * counts as loading.
     */
    protected synchronized boolean isLoading() {
        return loadingTask != null && loadingTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    /**
     * The task is stored before showDialog so that the cancel listener and isLoading can see it.
     */
    protected void showLoading(final AsyncTask<?, Integer, ?> task) {
        this.loadingTask = task;

        showDialog(DIAG_LOADING);
    }

    /**
     * Dismisses the loading dialog but leaves loadingTask set, so isLoading keeps following the
     * task's own status.
     */
    public void stopLoading() {

        dismissDialog(DIAG_LOADING);

    }

    /**
     * Timeouts and request failures map to the network error. An ApiFailException maps to the
     * duplicate-email dialog when its resultCode equals ErrorCode.API_ERR_REQ_DUP_EMAIL and to the
     * generic process error otherwise. Anything else, including null, gets the generic error.
     */
    protected void showErrorDiaglog(final Throwable e) {
        if (e instanceof com.brareno.core.exception.TimeoutException || e instanceof RequestFailException) {
            showDialog(DIAG_NETWORK_ERROR);
        } else if (e instanceof com.brareno.core.exception.ApiFailException) {

            final com.brareno.core.exception.ApiFailException ae = (com.brareno.core.exception.ApiFailException) e;
            if (ae.resultCode == ErrorCode.API_ERR_REQ_DUP_EMAIL) {
                showDialog(DIAG_PROCESS_ERROR_DUP_EMAIL);
            } else {
                showDialog(DIAG_PROCESS_ERROR);
            }

        } else {
            // general
            showDialog(DIAG_PROCESS_ERROR);
        }
    }

    /**
     * Package-private default that subclasses in this package can override.
     */
    boolean showExitBtn() {
        return true;
    }

}
