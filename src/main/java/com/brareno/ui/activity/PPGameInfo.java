/*
 * Shows information about one app by delegating to a PPGameInfoController built for the APP_ID
 * extra, with the APP_TITLE extra as the screen title. init, reloadData and onActivityResult all
 * go through initController, so one controller is created once and then reused. This variant turns
 * notices off and uses the controller's callbacks to end the loading splash or to open the error
 * screen.
 */
package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.Intent;

import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;

public class PPGameInfo extends PPTitleActivity {

    PPGameInfoController controller;
    
    @Override
    int getContentId() {
        return R.layout.pp_incl_game_info;
    }

    @Override
    void init() {
        setTitle(getIntent().getExtras().getString("APP_TITLE"));
        initController();
        controller.reloadData();
    }

    public void initController() {

        if (controller == null) {
            controller = new PPGameInfoController(this, getIntent().getExtras().getLong("APP_ID")) {
                @Override
                void initFinished() {
                    stopLoadingSplash();
                }
    
                @Override
                void onError(Throwable error) {
                    gotoError(error);
                }
    
                void setNoticeList(CompositeRespItem respItem) {
                    // Notices are switched off below through useNotice, and this override throws
                    // if it is reached.
                    throw new UnsupportedOperationException();
                }
                
                @Override
                boolean useNotice() {
                    return false;
                }
            };
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results carrying the finish or update codes are not forwarded to the controller.
        if (resultCode != UIHelper.RESULT_CODE_FINISH && resultCode != UIHelper.RESULT_CODE_UPDATE) {
            initController();
            controller.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog id 2 is served by the controller's find-friend dialog; any other id gives null.
        if (id == 2) {
            return controller.getFindFriendDiag();
        }

        return null;
    }

    @Override
    protected void reloadData() {
        initController();
        controller.reloadData();
    }

}
