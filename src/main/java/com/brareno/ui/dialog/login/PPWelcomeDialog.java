/*
 * Shows the membership notice screen and marks the notice as read in PPCore as soon as it is
 * created. Both the next button and back finish with RESULT_OK and an empty intent, so the caller
 * gets the same result either way.
 */
package com.brareno.ui.dialog.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPBaseActivity;
import com.brareno.ui.internal.Utility;

/**
 * 회원 가입 안내 클래스.
 */
public class PPWelcomeDialog extends PPBaseActivity {

    /**
     * Shared end point for the next button and back.
     */
    private void moveToSingup() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onBackPressed() {
        moveToSingup();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utility.setBackground(this);

        setContentView(R.layout.pp_diag_noti);

        PPCore.getInstance().setMembershipNoticeRead();

        Button nextBtn = (Button) findViewById(R.id.pp_diag_noti_btn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToSingup();
            }
        });

        // The brand image is hidden when Util.isOlympicEdition returns true for the configured
        // target server and app id.
        if (Util.isOlympicEdition(PPCore.getInstance().getConfig().targetServer, PPCore.getInstance().getConfig().appId))
            ((ImageView) findViewById(R.id.pp_diag_welcome_bi)).setVisibility(View.GONE);
    }
}
