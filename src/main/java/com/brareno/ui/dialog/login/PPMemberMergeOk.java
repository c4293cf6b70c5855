/*
 * Shows the completion screen after signup or an account merge, letting the user finish or,
 * outside the merge flow, open a find-friend dialog. onCreate reads the login flow from the
 * launching intent, wires the buttons, then either lists the apps from
 * LoginControllerDataStore.getMergedApps() with the member's email or, when that list is null,
 * restyles the button area instead. The screen closes through the complete button, which returns
 * RESULT_OK, or through the SNS callback, which returns result code 18, while the back key does
 * nothing. Results from other activities go first to SnsLoginHelper, which reports through that
 * same callback.
 */
package com.brareno.ui.dialog.login;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.ui.R;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.internal.SnsLoginAdapter;
import com.brareno.ui.internal.SnsLoginHelper;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonAdapter;
import com.brareno.ui.widget.PPGameAdapter;
import com.brareno.ui.widget.PPGameItem;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.ArrayList;

public class PPMemberMergeOk extends PPDialog {
    RoundedRectListView gameList;
    TextView text1, text2, text3;
    MembershipProcessController.LoginFlow flow;
    PPCommonAdapter<PPGameItem> gameAdapter;

    /**
     * Shared by the find-friend dialog and onActivityResult, so a move-to-find request from either
     * path ends this screen with result code 18.
     */
    SnsLoginAdapter snsLoginCb = new SnsLoginAdapter() {
        @Override
        public void onMoveToFindScreen() {
            setResult(18);
            finish();
        }
    };

    /**
     * Must run after flow is read in onCreate. When the FLOW extra is absent, flow is null, the
     * Merge comparison fails and the find button stays visible.
     */
    private void setListener() {
        Button findBtn = (Button) findViewById(R.id.pp_diag_signup_ok_find_frnd);
        if (MembershipProcessController.LoginFlow.Merge == flow) {
            findBtn.setVisibility(View.GONE);
        } else {
            findBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(DIAG_FIND_FRIEND);
                }
            });
        }

        findViewById(R.id.pp_diag_signup_ok_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected int getButtonId() {
        return R.layout.pp_diag_signup_ok_btn;
    }

    @Override
    protected int getContentId() {
        return R.layout.pp_diag_member_merge_ok;
    }

    @Override
    protected String getDiagTitle() {
        return getString(R.string.pp_signup_ok_title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SnsLoginHelper gets the first chance at every result, and only results it reports as
        // unhandled reach the base class.
        if (!SnsLoginHelper.handleActivityResult(requestCode, resultCode, data, this, snsLoginCb)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Id of the managed find-friend dialog built in onCreateDialog.
     */
    final private int DIAG_FIND_FRIEND = 1;

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIAG_FIND_FRIEND:
                return UIHelper.findFriend(this, snsLoginCb);
        }
        // Any other id yields no dialog.
        return null;
    }

    /**
     * Left empty so the back key cannot dismiss the screen without a result.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        text1 = (TextView) findViewById(R.id.pp_merge_member_text);
        text2 = (TextView) findViewById(R.id.pp_merge_member_text2);
        text3 = (TextView) findViewById(R.id.pp_merge_member_text3);
        gameList = (RoundedRectListView) findViewById(R.id.pp_merge_member_games);

        flow = (MembershipProcessController.LoginFlow) getIntent().getSerializableExtra("FLOW");

        setListener();

        View content = findViewById(R.id.pp_diag_content);

        // A null list selects the layout without merged apps below, while an empty but non-null
        // list still takes the merge branch with zero rows.
        ArrayList<App> apps = LoginControllerDataStore.getMergedApps();

        if (apps != null) {
            String email = PPCore.getInstance().getLoginMember().getEmail();

            text1.setVisibility(View.GONE);

            // The plural form is chosen by Utility.getPPQuantity of the count, and the count
            // itself is then applied as the format argument; for 3 apps, getPPQuantity(3) selects
            // the string and 3 fills it.
            String member = getApplicationContext().getResources().getQuantityString(R.plurals.pp_merge_member, Utility.getPPQuantity(apps.size()));
            text2.setText(member);
            Utility.applyFormatArg(text2, apps.size());
            text2.setVisibility(View.VISIBLE);

            text3.setVisibility(View.VISIBLE);
            gameList.setVisibility(View.VISIBLE);

            text3.setText(email);

            // Rows are display-only here, so the arrow is turned off.
            gameAdapter = new PPGameAdapter(getApplicationContext()) {

                @Override
                protected boolean showArrow() {
                    return false;
                }
            };
            gameAdapter.setListViewHeightAutoChange(gameList);
            gameList.setAdapter(gameAdapter);

            /**
             * 리스트 클릭 방지
             */
            gameList.setChoiceMode(ListView.CHOICE_MODE_NONE);
            gameList.setClickable(false);
            gameList.setFocusable(false);
            // One loading drawable is created once and shared by every row, and each row also gets
            // the small profile size in pixels.
            BitmapDrawable loadingIcon = Utility.getBitmapDrawable(R.drawable.pp_loading_icon_game, getResources());
            for (App item : apps) {
                gameAdapter.add(new PPGameItem(item, loadingIcon, getResources().getDimensionPixelSize(R.dimen.pp_img_profile_small)));
            }
            // Notifies once after all rows are added rather than once per row.
            gameAdapter.notifyDataSetChanged();

            // Only the top padding of the content is dropped in this branch, and its bottom
            // padding is kept.
            content.setPadding(content.getPaddingLeft(), 0, content.getPaddingRight(), content.getPaddingBottom());
        } else {
            // Setting a background drawable can replace a view's padding with the drawable's own,
            // so the bottom padding is saved first and restored afterwards, while left, top and
            // right take whatever the view has after the change.
            int orgBottom = btnLayout.getPaddingBottom();
            btnLayout.setBackgroundResource(R.drawable.pp_diag_bottom_bg_3);
            btnLayout.setPadding(btnLayout.getPaddingLeft(), btnLayout.getPaddingTop(), btnLayout.getPaddingRight(), orgBottom);
            // Without the list, both the top and bottom content padding are removed.
            content.setPadding(content.getPaddingLeft(), 0, content.getPaddingRight(), 0);
        }
    }
}
