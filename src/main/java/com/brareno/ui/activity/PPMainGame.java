/*
 * Shows game info for the app whose id comes from the core config, and hands widget setup, data
 * loading, activity results and the find-friend dialog to one PPGameInfoController. initController
 * creates that controller once and keeps it in a field. init creates it before reloadData and
 * onCreateDialog use it, since neither of those checks for null.
 */
package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.Intent;

import com.brareno.core.internal.PPCore;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;

public class PPMainGame extends PPMainActivity {

    PPGameInfoController controller;

    @Override
    int getContentId() {
        return R.layout.pp_incl_game_info;
    }

    @Override
    void init() {
        initController();
        controller.setWidget();
        controller.reloadData();
    }

    public void initController() {
        // Repeated calls keep the existing controller, so init and onActivityResult can both call
        // this without creating a second one.
        if (controller == null) {
            controller = new PPGameInfoController(this, PPCore.getInstance()
                    .getConfig().appId) {
                @Override
                void initFinished() {
                    // Passes the controller's completion on to this activity's own initFinished.
                    PPMainGame.this.initFinished();
                }

                @Override
                boolean useNotice() {
                    return true;
                }

            };
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Finish and update result codes are ignored here. Every other result code goes to the
        // controller, which is created first if init has not yet run.
        if (resultCode == UIHelper.RESULT_CODE_FINISH
                || resultCode == UIHelper.RESULT_CODE_UPDATE) {
            // do nothing
        } else {
            initController();
            controller.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
        case 2:
            dialog = controller.getFindFriendDiag();
            break;

        }
        return dialog;
    }

    @Override
    protected void reloadData() {
        controller.reloadData();
    }

}
