/*
 * Asks the user to confirm an account merge by listing the apps stored in
 * LoginControllerDataStore, then logs in with the email and password from the intent when
 * confirmed. onCreate calls setWidget, which binds the views, wires both buttons and fills the app
 * list, and afterwards reads the EMAIL, ETC and FLOW extras into fields. Confirm sends the login
 * through DialogUtil.DialogLoginCallback and shows any error; cancel finishes with
 * RESULT_CANCELED, and back does so only when the flow is Merge.
 */
package com.brareno.ui.dialog.login;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.ui.R;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonAdapter;
import com.brareno.ui.widget.PPGameAdapter;
import com.brareno.ui.widget.PPGameItem;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.ArrayList;

public class PPMemberMergeConfirm extends PPDialog {

  RoundedRectListView            appList;
  PPCommonAdapter<PPGameItem>    gameAdapter;
  Button                         confirmBtn;
  Button                         cancelBtn;
  String                         email;
  String                         passwd;
  /**
   * Read from the FLOW extra; decides whether the back key cancels.
   */
  MembershipProcessController.LoginFlow flow;

  @Override
  protected int getContentId() {
    return R.layout.pp_diag_member_merge_confirm;
  }

  @Override
  protected int getButtonId() {
    return R.layout.pp_diag_member_merge_confirm_btn;
  }

  @Override
  protected String getDiagTitle() {
    return getString(R.string.pp_member_merge_confirm_title);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setWidget();
    email = getIntent().getStringExtra("EMAIL");
    passwd = getIntent().getStringExtra("ETC");
    flow = (MembershipProcessController.LoginFlow) getIntent().getSerializableExtra("FLOW");
  }

  private void setWidget() {
    appList = (RoundedRectListView) findViewById(R.id.pp_member_merge_confirm_apps);
    confirmBtn = (Button) findViewById(R.id.pp_diag_btn_confirm);
    cancelBtn = (Button) findViewById(R.id.pp_diag_btn_cancel);
    TextView emailView = (TextView) findViewById(R.id.pp_member_merge_confirm_email);
    emailView.setText(email);
    cancelBtn.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        onCancel();
      }
    });
    confirmBtn.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // Runs only on click, after onCreate has filled email and passwd; the final login argument
        // is true here, where PPLogin passes false.
        showLoading(PPCore.getInstance().login(
            new DialogUtil.DialogLoginCallback(PPMemberMergeConfirm.this) {
              @Override
              public void onError(Throwable obj) {
                stopLoading();
                showErrorDiaglog(obj);
              }
            }, PPMemberMergeConfirm.this.email, passwd, true));
      }
    });

    // Reads the EMAIL extra straight from the intent because setWidget runs before onCreate
    // assigns the email field.
    TextView email1 = (TextView) findViewById(R.id.pp_member_merge_confirm_email);
    email1.setText(getIntent().getExtras().getString("EMAIL"));

    setAppList();
    View content = findViewById(R.id.pp_diag_content);
    // Zeroes only the top padding of the content area, keeping the other sides.
    content.setPadding(content.getPaddingLeft(), 0, content.getPaddingRight(), content.getPaddingBottom());
    btnLayout.setOrientation(LinearLayout.HORIZONTAL);
  };

  private void setAppList() {
    gameAdapter = new PPGameAdapter(getApplicationContext()) {

      @Override
      protected boolean showArrow() {
        return false;
      }
    };
    gameAdapter.setListViewHeightAutoChange(appList);
    appList.setAdapter(gameAdapter);
    appList.setChoiceMode(ListView.CHOICE_MODE_NONE);
    appList.setClickable(false);
    appList.setFocusable(false);
    // Filled by the login or merge dialogs when the server requires a merge; null leaves the list
    // empty.
    ArrayList<App> mergedApps = LoginControllerDataStore.getMergedApps();

    // One placeholder drawable is shared by every item.
    BitmapDrawable bitmap = Utility.getBitmapDrawable(R.drawable.pp_loading_icon_game, getResources());
    if (mergedApps != null) {
      for (App app : mergedApps) {
        gameAdapter.add(new PPGameItem(app, bitmap, getResources().getDimensionPixelSize(R.dimen.pp_img_profile_small)));
      }
    }
    gameAdapter.notifyDataSetChanged();
  }

  @Override
  public void onBackPressed() {
    // With any other flow the back key does nothing and the dialog stays open.
    if (flow == MembershipProcessController.LoginFlow.Merge)
      onCancel();
  }

  protected void onCancel() {
    setResult(RESULT_CANCELED);
    finish();
  }
}
