/*
 * Shows the logged-in member's profile picture, nickname and a feeling prompt so the user can
 * optionally edit them before moving on. The PPPlayerInfo widget does the editing: it builds the
 * feeling and profile dialogs that onCreateDialog returns, and a picked image coming back through
 * onActivityResult is uploaded into it. The next button ends the screen with RESULT_OK, and the
 * back key is ignored.
 */
package com.brareno.ui.dialog.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.core.internal.model.ImageLibraryItem;
import com.brareno.core.model.Member;
import com.brareno.ui.R;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPPlayerInfo;

import java.io.File;

public class PPOptionalInfo extends PPDialog {
    Button nextBtn;

    final int DIAG_WRONG_EMAIL = 933;

    PPPlayerInfo playerInfo;

    /**
     * The picture loads asynchronously through ImageGetter and becomes the image view's background
     * only when onLoad fires, whereas the nickname and feeling prompt are set at once, so the text
     * can appear before the picture.
     */
    private void setMemberSummaryInfo(Member member) {
        ImageGetter.getImage(new ImageCallbackAdapter() {

            @Override
            public void onLoad(Bitmap image) {
                playerInfo.getImage().setBackgroundDrawable(new BitmapDrawable(image));
            }

        }, member.getProfileImgUrl(), true);

        playerInfo.getNick().setText(member.getNickname());
        playerInfo.getFeeling().setText(R.string.pp_request_feeling);
        playerInfo.getFeeling().setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    protected int getButtonId() {
        return R.layout.pp_diag_optionalinfo_btn;
    }

    @Override
    protected int getContentId() {
        return R.layout.pp_diag_optional_info;
    }

    @Override
    protected String getDiagTitle() {
        return Utility.getResourceSafely(getResources(), R.string.pp_optionalinfo_title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for an image-get request is handled, and any other result is
        // dropped without reaching the base class.
        if (resultCode == RESULT_OK && UIHelper.isImageGetRequest(requestCode)) {
            ImageLibraryItem newFile = UIHelper.onReturnImageGet(this, data, requestCode);

            // Only failures are overridden: an expired token goes to handleTokenException and
            // anything else to the error dialog, while success keeps the adapter's default
            // behaviour.
            UIHelper.uploadImage(newFile, this, new ApiCallbackAdapter<Boolean>() {

                @Override
                public void onError(Throwable e) {
                    if (e instanceof TokenExpiredException) {
                        handleTokenException();
                    } else {
                        showErrorDiaglog(e);
                    }
                }
            }, playerInfo);
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        nextBtn = (Button) findViewById(R.id.pp_diag_optionalinfo_confirmBtn);
        // The button comes from the layout named by getButtonId, and its label is replaced with
        // the next text here.
        nextBtn.setText(R.string.pp_next);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        playerInfo = (PPPlayerInfo) findViewById(R.id.pp_main_me_player_info);
        playerInfo.setContext(this);
        playerInfo.setUsingDialog();
        // Only a failed feeling update is reported to the user, through a confirm dialog whose
        // button adds no action of its own; success and preparation need no extra work on this
        // screen.
        playerInfo.setFeelingUpdateListener(new PPPlayerInfo.PlayerFeelingUpdateListener() {

            @Override
            public void onFeelingUpdate(String feeling) {
            }

            @Override
            public void onFeelingUpdateFail(Throwable e) {
                UIHelper.showConfirmDiag(PPOptionalInfo.this, getString(R.string.pp_err_update_memberinfo), false, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }

            @Override
            public void prepareFeelingUpdate() {
            }
        });

        setMemberSummaryInfo(PPCore.getInstance().getLoginMember());
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            // Ids 4 and 1 are built by playerInfo, and every other id falls back to the base
            // class.
            case 4:
                return playerInfo.makeFeelingEditDialog(PPOptionalInfo.this);
            case 1:
                return playerInfo.makeProfileEditDialog();
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Managed dialogs are created once per id and then reused, so the feeling dialog is
        // refreshed before every showing, while the profile dialog is reused exactly as first
        // built.
        switch (id) {
            case 4:
                playerInfo.prepareEditFeelingDialog(dialog);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hands the widget this activity again each time the screen returns to the foreground.
        playerInfo.setContext(this);
    }
}
