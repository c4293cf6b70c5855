/*
 * Composes a text post for a social service passed in the intent and submits it through
 * PPCore.writeOnSns. For services other than FB, a counter button shows how many of 120 trimmed
 * characters remain and turns to the over style below zero. The title's post button is enabled
 * when the remaining count is at least zero, or for FB when the text is not empty. Posting shows a
 * progress dialog, then either goes back on success or shows an error dialog.
 */
package com.brareno.ui.activity;

import android.app.ProgressDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.SnsService;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.PPTitle;

public class PPPostOnSns extends PPWhiteLabelSupportingActivity {

    private SnsService svc;
    private EditText text;
    private final int twtInputLimit = 120;

    /**
     * FB returns a fixed 100, so it never counts as over. Other services return 120 minus the
     * trimmed length; 125 characters give -5.
     */
    private int getRemainLength() {
        return svc != SnsService.FB ? twtInputLimit
                - text.getText().toString().trim().length() : 100;
    }

    private void initInputLimit() {
        final Button inputLimitBtn = (Button) findViewById(R.id.pp_post_sns_over);
        inputLimitBtn.setVisibility(View.VISIBLE);
        inputLimitBtn.setText(Integer.toString(twtInputLimit));

        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter is only shown for services other than FB, so it only changes for
                // them.
                if (svc != SnsService.FB) {
                    int remain = getRemainLength();
                    inputLimitBtn.setText(Integer.toString(remain));
                    if (remain < 0) {
                        inputLimitBtn
                                .setBackgroundResource(R.drawable.pp_byte_check_over);
                    } else {
                        inputLimitBtn
                                .setBackgroundResource(R.drawable.pp_byte_check);
                    }
                }
            }
        });
    }

    @Override
    int getContentId() {
        return R.layout.pp_post_on_sns;
    }

    @Override
    PPDelegate.UIType getWhiteLabelType() {
        return PPDelegate.UIType.LEADERBOARD;
    }

    @Override
    boolean isTopOfWhiteLabeling() {
        return false;
    }

    @Override
    protected void reloadData() {
    }

    @Override
    void init() {
        text = (EditText) findViewById(R.id.pp_post_sns_edit);
        svc = (SnsService) getIntent().getExtras().get("SNS");

        final PPTitle title = (PPTitle) findViewById(R.id.pp_title);
        title.setText(getString(R.string.pp_post_sns_title,
                UIHelper.getSnsTitleText(this, svc)));
        title.setButtonText(getString(R.string.pp_post));
        title.setButtonClickListener(new PostBtnListener());

        // The counter is added before the button listener, so both watchers are already attached
        // when the prefilled text is set below.
        if (svc != SnsService.FB)
            initInputLimit();

        final Button postBtn = title.getButton();
        // Starts disabled; the setText call below fires afterTextChanged, which sets the real
        // state.
        postBtn.setEnabled(false);
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (svc != SnsService.FB) {
                    // For services other than FB, empty text still leaves 120 remaining, so the
                    // button is enabled.
                    if (getRemainLength() >= 0) {
                        postBtn.setEnabled(true);
                    } else {
                        postBtn.setEnabled(false);
                    }
                } else {
                    postBtn.setEnabled(s.length() > 0);
                }
            }
        });
        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done acts as a click on post only when it is enabled. Returning false keeps the
                // keyboard's default Done handling.
                if (actionId == EditorInfo.IME_ACTION_DONE && title.getButton().isEnabled()) {
                    title.getButton().performClick();
                }
                return false;
            }
        });
        // Set after both watchers exist, so the counter and button match any prefilled text.
        text.setText(getIntent().getStringExtra("ETC"));

        stopLoadingSplash();
        // Posted so focus is requested after the view is attached.
        text.post(new Runnable() {
            public void run() {
                text.requestFocus();
            }
        });
    }

    private final class PostBtnListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            // Guards clicks that come without the enabled check, such as a direct click on the
            // title button.
            if (getRemainLength() < 0)
                return;

            final ProgressDialog diag = UIHelper.getLoadingDiag(
                    PPPostOnSns.this, R.string.pp_progress);
            diag.show();
            PPCore.getInstance().writeOnSns(new ApiCallbackAdapter<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    UIHelper.dismissDialogSafely(diag);
                    onBackPressed();
                }

                @Override
                public void onError(Throwable e) {
                    UIHelper.dismissDialogSafely(diag);
                    UIHelper.showConfirmDiag(PPPostOnSns.this,
                            getString(R.string.pp_err_post_on_sns));
                }
            }, svc, text.getText().toString().trim());
        }
    }
}
