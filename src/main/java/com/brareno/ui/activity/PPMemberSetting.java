package com.brareno.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.LogLevel;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.SnsLoginHelper;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPLabelLinkAdapter;
import com.brareno.ui.widget.PPLabelValueAdapter;
import com.brareno.ui.widget.PPLabelValueItem;
import com.brareno.ui.widget.PPStatusButtonAdapter;
import com.brareno.ui.widget.PPStatusButtonItem;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 회원정보의 변경 및 조회 기능을 제공하는 액티비티이다.
 */
public class PPMemberSetting extends PPTitleActivity {
    /**
     * Holds the progress dialog most recently shown by the friend-accept or SNS unlink request;
     * each callback dismisses whatever this field refers to when it runs.
     */
    private ProgressDialog pDialog;
    /**
     * Codes sent to updateFriendAccept and compared with the member's friendAcceptCd; AUTO maps to
     * a checked box and MANUAL to an unchecked one.
     */
    final String friendAcceptCd_MANUAL = "MANUAL";
    final String friendAcceptCd_AUTO = "AUTO";
    /**
     * When true, the next checkbox change event is swallowed without a server call and the flag
     * resets to false; it is set just before the code itself changes the box.
     */
    private boolean isManualChecked = false;

    /**
     * Ids for the activity's managed dialogs, turned into dialogs by onCreateDialog.
     */
    final int DIAG_LOGOUT_CONFIRM = 931;
    final int DIAG_LOGOUT_ERROR = 932;
    final int DIAG_LOGOUT_PROGRESS = 933;
    final int DIAG_ERROR_WEIBO = 934;
    final int DIAG_ERROR_KAIXIN = 935;

    /**
     * Request code for the SNS login activity; onActivityResult uses it to clear isSnsProcessing
     * and to pick a Weibo or Kaixin error dialog on failure.
     */
    private final int snsLoginReqCode = 1123403;

    /**
     * Set by onBtnClicked and cleared by the unlink callbacks or by the SNS login result, so a
     * second tap while a request is open does nothing.
     */
    AtomicBoolean isSnsProcessing = new AtomicBoolean(false);

    /**
     * Builds the logout confirmation; only the positive button starts the logout request, and the
     * progress dialog stays up until the callback answers.
     */
    private Dialog createLogoutDialog() {
        DialogInterface.OnClickListener logoutListener = new DialogInterface.OnClickListener() {
            private void processLogout() {
                showDialog(DIAG_LOGOUT_PROGRESS);
                PPCore.getInstance().logout(new ApiCallbackAdapter<Boolean>() {

                    @Override
                    public void onError(Throwable e) {
                        try {
                            // dismissDialog throws when no dialog with this id was shown through
                            // showDialog; the failure is only logged, so the error dialog below
                            // still appears.
                            dismissDialog(DIAG_LOGOUT_PROGRESS);
                        } catch (Throwable e1) {
                            if (PPCore.isLoggable(LogLevel.WARN)) {
                                Log.w("pplus", "progress diag dismiss failed in PPMemberSetting", e1);
                            }
                        }
                        showDialog(DIAG_LOGOUT_ERROR);
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        // removeDialog also drops the cached progress dialog before the screen
                        // exits to the game.
                        removeDialog(DIAG_LOGOUT_PROGRESS);
                        UIHelper.exitToGame(PPMemberSetting.this);
                    }

                });
            }

            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button acts; any other button just closes the dialog.
                switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    processLogout();
                    break;
                default:
                    break;
                }
            }
        };

        // The nickname is read when this managed dialog is created. The logout button removes the
        // cached dialog first, so the text follows the current nickname.
        return UIHelper.makeConfirmDiag(this,
                getString(R.string.pp_logout_confirm, PPCore.getInstance().getLoginMember().getNickname()), true,
                logoutListener, R.string.pp_logout);

    }

    /** 회원기본 정보 조회 */
    private void getMyMemberInfo() {
        // Fetches the member from the server; onPrepare covers the screen with the loading splash
        // until one of the callbacks stops it.
        PPCore.getInstance().getMember(new ApiCallbackAdapter<MemberInfo>() {

            @Override
            public void onPrepare() {
                showLoadingSplash();
            }

            @Override
            public void onSuccess(MemberInfo response) {
                // Copies feeling, friend-accept code and nickname onto the cached login member,
                // because the setup calls below and the logout dialog read from that cached
                // object, not from the response.
                Member member = PPCore.getInstance().getLoginMember();
                member.setFeeling(response.getFeeling());
                member.setFriendAcceptCd(response.getFriendAcceptCd());
                member.setNickname(response.getNickname());

                setMyInfo();
                settingSns();
                setFriendSetting();
                setLogout();
                stopLoadingSplash();
            }

            // On failure the same views are still built, from whatever the cached login member
            // already holds, and then a network error dialog is shown.
            public void onError(Throwable e) {
                setMyInfo();
                settingSns();
                setFriendSetting();
                setLogout();
                stopLoadingSplash();
                UIHelper.showConfirmDiag(PPMemberSetting.this, getString(R.string.pp_error_network_diag));
            }

        }, 0L);
    }

    /** 데이터 갱신이 필요 없는 경우에 대한 초기화 */
    private void initDataWithoutUpdate() {
        // Called after reloadData has started, so these views do not wait on the member request.
        setEula();
        setCopyright();
    }

    /** 카피라이트 초기화 */
    private void setCopyright() {
        TextView textView = (TextView) findViewById(R.id.tv_copyright);
        final String content = getString(R.string.pp_copyright);
        int start = content.indexOf("!");
        // Removing the first marker shifts the second one left by one, hence the minus one.
        // Example: "ab!cd!e" gives start 2 and lastIndexOf 5, so end is 4; the text becomes
        // "abcde" and the span 2..4 covers "cd".
        int end = content.lastIndexOf("!") - 1;
        String txt = content.replace("!", "");
        SpannableStringBuilder sb = new SpannableStringBuilder(txt);
        sb.setSpan(new ForegroundColorSpan(Color.WHITE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(sb);
    }

    /** 약관 링크 초기화 */
    private void setEula() {

        // Adds the EULA and privacy links, plus a location-terms link only under a Korean locale.
        RoundedRectListView listView = (RoundedRectListView) findViewById(R.id.pp_list_eula);
        final PPLabelLinkAdapter labelLinkAdapter = new PPLabelLinkAdapter<EulaLinkItem>(
                PPMemberSetting.this.getApplicationContext());
        listView.setAdapter(labelLinkAdapter);
        labelLinkAdapter.setListViewHeightAutoChange(listView);
        
        labelLinkAdapter.add(new EulaLinkItem(R.string.pp_eula, R.string.pp_eula_url));
        labelLinkAdapter.add(new EulaLinkItem(R.string.pp_eula_privacy_non_summary, R.string.pp_eula_privacy_non_summary_url));
        if(Utility.isKoreanLocale()){

            labelLinkAdapter.add(new EulaLinkItem(R.string.pp_eula_loc_long, R.string.pp_eula_loc_url));
        }
        labelLinkAdapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position indexes straight into the adapter, which holds only the items
                // added above, in order.
                EulaLinkItem item = (EulaLinkItem) labelLinkAdapter.getItem(position);
                UIHelper.showEula(PPMemberSetting.this, item);

            }
        });

    }

    /** 친구설정(친구수락설정변경) 초기화 */
    private void setFriendSetting() {
        // Wires the friend-accept checkbox to the server and then sets its start state from the
        // cached member's friendAcceptCd.
        CheckBox friend_aac = (CheckBox) findViewById(R.id.pp_member_friend_request_aac);
        friend_aac.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

                if (isManualChecked == false) {
                    // The box stays disabled until a callback answers, so no second change can
                    // start another request meanwhile.
                    buttonView.setEnabled(false);
                    String newFriendAcceptCdTmp;
                    if (isChecked) {
                        newFriendAcceptCdTmp = friendAcceptCd_AUTO;
                    } else {
                        newFriendAcceptCdTmp = friendAcceptCd_MANUAL;
                    }
                    // A final copy is needed so the anonymous callback can store the sent code on
                    // success.
                    final String newAcceptCdTemp = newFriendAcceptCdTmp;

                    PPCore.getInstance().updateFriendAccept(new ApiCallbackAdapter<Boolean>() {
                        @Override
                        public void onPrepare() {

                            pDialog = ProgressDialog.show(PPMemberSetting.this, "",
                                    getString(R.string.pp_progress));
                            super.onPrepare();
                        }

                        @Override
                        public void onSuccess(Boolean response) {
                            buttonView.setEnabled(true);
                            pDialog.dismiss();
                            // The cached member takes the new code only after the server accepts
                            // it.
                            PPCore.getInstance().getLoginMember().setFriendAcceptCd(newAcceptCdTemp);
                        }

                        @Override
                        public void onError(Throwable e) {
                            pDialog.dismiss();
                            // The flag is set before the revert so the change event fired by
                            // setChecked(!isChecked) is swallowed instead of sending the old value
                            // back to the server.
                            isManualChecked = true;
                            buttonView.setEnabled(true);
                            buttonView.setChecked(!isChecked);
                            UIHelper.showConfirmDiag(PPMemberSetting.this, getString(R.string.pp_error_network_diag));
                        }
                    }, newFriendAcceptCdTmp);
                } else {
                    isManualChecked = false;
                }

            }
        });
        // The listener is already attached here, so checking the box for an AUTO member would fire
        // it. If the box is unchecked the flag becomes true and the event is swallowed; if it is
        // already checked, setChecked fires no change and the flag stays false.
        String fac = PPCore.getInstance().getLoginMember().getFriendAcceptCd();
        if (fac.equals(friendAcceptCd_AUTO)) {
            isManualChecked = !friend_aac.isChecked();
            friend_aac.setChecked(true);
        }
    }

    /** 로그아웃 버튼 초기화 */
    private void setLogout() {
        // Hides the logout button for the TapSonic server and app id and returns before any click
        // handler is attached.
        Button btn = (Button) findViewById(R.id.pp_setting_btn_logout);
        // TapSonic has no logout button.
        if(Util.isTapSonic(PPCore.getInstance().getConfig().targetServer,PPCore.getInstance().getConfig().appId)){
            
            btn.setVisibility(View.GONE);
            return;
        }
        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                removeDialog(DIAG_LOGOUT_CONFIRM);
                showDialog(DIAG_LOGOUT_CONFIRM);
            }
        });
    }

    /** 회원 정보 초기화(이메일, 닉네임, 비밀번호) */
    private void setMyInfo() {
        // Lists email, nickname and password, each tagged with the request code of its edit
        // screen; the password value is a fixed mask, not the real one.
        RoundedRectListView listView = (RoundedRectListView) findViewById(R.id.pp_setting_list_member);
        final PPLabelValueAdapter memberAdapter = new PPLabelValueAdapter<MemberEditItem>(this.getApplicationContext());

        Member member = PPCore.getInstance().getLoginMember();
        listView.setAdapter(memberAdapter);
        memberAdapter.setListViewHeightAutoChange(listView);

        memberAdapter.add(new MemberEditItem(getResources().getString(R.string.pp_email), member.getEmail(),
                UIHelper.REQ_CODE_MEMBER_SET_EMAIL));

        memberAdapter.add(new MemberEditItem(getResources().getString(R.string.pp_nickname), member.getNickname(),
                UIHelper.REQ_CODE_MEMBER_SET_NICK));

        memberAdapter.add(new MemberEditItem(getResources().getString(R.string.pp_password), "*********",
                UIHelper.REQ_CODE_MEMBER_SET_PASSWORD));

        memberAdapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the item's code and current value to the input screen; the same code is
                // the request code, and onActivityResult reloads on RESULT_OK.
                final Intent intent = new Intent(PPMemberSetting.this, PPMemberSettingInput.class);
                MemberEditItem item = (MemberEditItem) memberAdapter.getItem(position);
                intent.putExtra("ATTR_CODE", item.reqKey);
                intent.putExtra("ATTR_VALUE", item.value);

                startActivityForResult(intent, item.reqKey);
            }
        });
    }

    /** SNS 연동 초기화(Weibo, Kaixin, Facebook, Twitter) */
    private void settingSns() {
        // Shows Weibo and Kaixin when PPCore uses Chinese SNS, otherwise Facebook and Twitter,
        // each with its connected state read once from PPCore.
        RoundedRectListView listView = (RoundedRectListView) findViewById(R.id.pp_setting_list_sns);

        String loginStr = getString(R.string.pp_login);
        String logoutStr = getString(R.string.pp_logout);

        PPStatusButtonAdapter snsAdapter = new SnSEditItemAdapter(this.getApplicationContext());
        listView.setAdapter(snsAdapter);
        snsAdapter.setListViewHeightAutoChange(listView);

        if (PPCore.getInstance().isUsingChineseSNS()) {

            SnsEditItem weibo = new SnsEditItem(getString(R.string.pp_sns_weibo), PPCore.getInstance()
                    .isSnsConnected(SnsService.WEIBO), loginStr, logoutStr, SnsService.WEIBO);
            SnsEditItem kaixin = new SnsEditItem(getString(R.string.pp_sns_kaixin), PPCore.getInstance()
                    .isSnsConnected(SnsService.KAIXIN), loginStr, logoutStr, SnsService.KAIXIN);
            snsAdapter.add(weibo);
            snsAdapter.add(kaixin);

        } else {

            SnsEditItem facebook = new SnsEditItem(getString(R.string.pp_sns_fb), PPCore.getInstance().isSnsConnected(
                    SnsService.FB), loginStr, logoutStr, SnsService.FB);
            SnsEditItem twitter = new SnsEditItem(getString(R.string.pp_sns_twt), PPCore.getInstance().isSnsConnected(
                    SnsService.TWT), loginStr, logoutStr, SnsService.TWT);
            snsAdapter.add(facebook);
            snsAdapter.add(twitter);

        }
        snsAdapter.notifyDataSetChanged();

    }

    /** sns item class */
    class SnsEditItem implements PPStatusButtonItem {
        String svcName;
        /**
         * Connection state shown by the row; the adapter sets it to false after a successful
         * unlink so the button text changes without a reload.
         */
        boolean loggedIn;
        String loginStr;
        String logoutStr;
        SnsService svc;

        public SnsEditItem(String svcName, boolean loggedIn, String loginStr, String logoutStr, SnsService svc) {
            this.svcName = svcName;
            this.loggedIn = loggedIn;
            this.loginStr = loginStr;
            this.logoutStr = logoutStr;
            this.svc = svc;

        }

        public String getButtonText() {
            // A connected service offers logout, an unconnected one offers login.
            return loggedIn ? logoutStr : loginStr;
        }

        public String getTitle() {
            return svcName;
        }

        public boolean isSelected() {
            // Returns true exactly when the service is not connected.
            return !loggedIn;
        }
    }

    /** member info. item class */
    class MemberEditItem implements PPLabelValueItem {
        String label;
        String value;
        /**
         * Used both as the ATTR_CODE extra and as the request code for the input screen.
         */
        int reqKey;

        public MemberEditItem(String label, String value, int reqKey) {
            this.label = label;
            this.value = value;
            this.reqKey = reqKey;
        }

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }

    }

    @Override
    int getContentId() {
        return R.layout.pp_member_setting;
    }

    @Override
    void init() {
        setTitle(getString(R.string.pp_setting));
        reloadData();
        initDataWithoutUpdate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared whatever the result, so the SNS buttons work again after the login screen
        // returns.
        if (requestCode == snsLoginReqCode) {
            isSnsProcessing.set(false);
        }
        // Any OK result, from a member edit or an SNS login, reloads the whole screen.
        if (resultCode == RESULT_OK) {
            init();
        } else {

            // A failed SNS login that returns data shows the error dialog for its "SNS" service;
            // other services and other requests go to the superclass.
            if (requestCode == snsLoginReqCode && data != null) {
                SnsService snsService = (SnsService) data.getExtras().getSerializable("SNS");
                if (snsService == SnsService.KAIXIN) {
                    showDialog(DIAG_ERROR_KAIXIN);
                } else if (snsService == SnsService.WEIBO) {
                    showDialog(DIAG_ERROR_WEIBO);
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Maps each dialog id declared above to its dialog; unknown ids go to the superclass.
        if (id == DIAG_LOGOUT_CONFIRM) {
            return createLogoutDialog();
        } else if (id == DIAG_LOGOUT_ERROR) {
            return UIHelper.makeConfirmDiag(this, getString(R.string.pp_err_logout));
        } else if (id == DIAG_LOGOUT_PROGRESS) {
            return UIHelper.getLoadingDiag(this, R.string.pp_process_logout);
        } else if (id == DIAG_ERROR_WEIBO) {
            return UIHelper.makeConfirmDiag(this, getString(R.string.pp_err_reg_sns_token_weibo));
        } else if (id == DIAG_ERROR_KAIXIN) {
            return UIHelper.makeConfirmDiag(this, getString(R.string.pp_err_reg_sns_token_kaixin));
        } else {
            return super.onCreateDialog(id);
        }
    }

    @Override
    protected void reloadData() {
        // Without a login the member request is skipped and gotoError is given a
        // TokenExpiredException.
        if (PPImpl.getInstance().isLogin() == true) {
            getMyMemberInfo();
        } else {
        	gotoError(new TokenExpiredException(null));
        }
        
        
    }

    /**
     * Handles the row buttons of the SNS list, one action at a time through isSnsProcessing.
     */
    private final class SnSEditItemAdapter extends PPStatusButtonAdapter<SnsEditItem> {

        private SnSEditItemAdapter(Context context) {
            super(context);
        }

        @Override
        public final void onBtnClicked(final SnsEditItem item) {

            // getAndSet claims the flag and reads its old value in one step; if it was already
            // true the tap is ignored.
            if (isSnsProcessing.getAndSet(true) == false) {
                // A connected service is unlinked through PPCore; an unconnected one opens the SNS
                // login screen, whose result clears the flag in onActivityResult.
                if (item.loggedIn) {
                    PPCore.getInstance().unregisterSnsToken(new ApiCallbackAdapter<Boolean>() {
                        @Override
                        public void onPrepare() {

                            pDialog = ProgressDialog.show(PPMemberSetting.this, "",
                                    getString(R.string.pp_process_logout));
                            super.onPrepare();
                        }

                        @Override
                        public void onSuccess(Boolean result) {
                            isSnsProcessing.set(false);
                            // Updates the row in place and refreshes the list instead of reloading
                            // member data.
                            item.loggedIn = false;
                            notifyDataSetChanged();
                            pDialog.dismiss();
                        }

                        public void onError(Throwable e) {
                            // The flag is cleared on failure too, so the user can try again.
                            isSnsProcessing.set(false);
                            pDialog.dismiss();
                            UIHelper.showConfirmDiag(PPMemberSetting.this,
                                    getString(R.string.pp_err_update_member_sns_token));
                        }

                    }, item.svc);
                } else {

                    SnsLoginHelper.openSnsLogin(PPMemberSetting.this, item.svc, snsLoginReqCode);

                }
            }

        }

    }
}
