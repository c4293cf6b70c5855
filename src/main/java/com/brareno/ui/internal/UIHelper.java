/*
 * Static helper for the SDK's screens: it holds the request codes, result codes and bundle keys
 * that its activities pass to one another, and it starts the dashboard, login, merge, friend
 * search, SNS post, web, mail and image-picking screens. It also builds alert, action-sheet and
 * progress dialogs, turns picked or captured images into ImageLibraryItem objects for uploadImage,
 * and works out screen orientation. Shared static state links the calls: registerPPMain stores the
 * dashboard that exitToGame later finishes, and getScreenOrientation caches a value that
 * resetScreenOrientation clears. getDisplaySDKVersion lazily creates the flag that
 * displaySDKVersion later overwrites. For images, a caller starts openCamera, openImageLibrary or
 * openEmoticon, checks the returned request code with isImageGetRequest, and passes the intent to
 * onReturnImageGet.
 */
package com.brareno.ui.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.LogLevel;
import com.brareno.core.PPConfig;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageLibraryItem;
import com.brareno.core.internal.util.Cache;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.ToastBannerType;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPChooseEmoticon;
import com.brareno.ui.activity.PPEula;
import com.brareno.ui.activity.PPFindPPFriend;
import com.brareno.ui.activity.PPFindSnsFriend;
import com.brareno.ui.activity.PPInLinkWebViewActivity;
import com.brareno.ui.activity.PPPostOnSns;
import com.brareno.ui.activity.PPPromotionBanner;
import com.brareno.ui.activity.PPWhiteLabelSupportingActivity;
import com.brareno.ui.activity.BrareNoMain;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.dialog.login.LoginController;
import com.brareno.ui.dialog.login.MemberMergeController;
import com.brareno.ui.dialog.login.MembershipProcessController;
import com.brareno.ui.widget.PPCommonButtonItem;
import com.brareno.ui.widget.PPPlayerInfo;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every field and method here is static, so callers use the class directly and all of them share
 * one copy of its state within the process.
 */
public class UIHelper {

    /**
     * Escaped pipe for use as a String.split regex; a bare "|" would be an empty alternation that
     * splits between every character.
     */
    public static final String CHAR_SEPARATER = "\\|";

    // 대시보드 메인 액티비티 참조 (exitToGame에서 종료)
    public static BrareNoMain ppMain = null;

    // 화면방향 정보 저장
    private static int screenOrientation = 0;

    public static int mopSsnErrorCnt = 0;

    /**
     * Zero means no orientation is cached, so the next getScreenOrientation call reads the config
     * or display again. openDashboard and openSignUp call this so a new screen does not reuse a
     * value cached for an earlier one.
     */
    public static void resetScreenOrientation() {
        screenOrientation = 0;
    }

    /**
     * Keeps a static reference to the dashboard activity so exitToGame can finish it from any
     * other screen; the activity stays referenced until unregisterPPMain runs.
     */
    public static void registerPPMain(BrareNoMain main) {
        ppMain = main;
    }

    /**
     * Clears the stored reference without comparing it to the argument.
     */
    public static void unregisterPPMain(BrareNoMain main) {
        ppMain = null;
    }

    // 주의 : use getDisplaySDKVersion()
    public static AtomicBoolean DISPLAYSDKVERSION = null;

    /**
     * Starts out holding every ToastBannerType; the set is mutable and shared by the whole
     * process.
     */
    public static EnumSet<ToastBannerType> showedToastBanner = EnumSet.allOf(ToastBannerType.class);

    /**
     * Creates the flag on the first call: true only when the configured target server is QA, false
     * otherwise. Later calls return the cached flag, so a config change after that point has no
     * effect unless displaySDKVersion overwrites it.
     */
    public static boolean getDisplaySDKVersion() {
        if (DISPLAYSDKVERSION == null) {
            if (PPCore.getInstance().getConfig().targetServer == PPConfig.ApiServer.QA) {
                DISPLAYSDKVERSION = new AtomicBoolean(true);
            } else {
                DISPLAYSDKVERSION = new AtomicBoolean(false);
            }
        }
        return DISPLAYSDKVERSION.get();
    }

    /**
     * The holder starts as null and is only created inside getDisplaySDKVersion, so that method
     * must have run at least once before this is called.
     */
    public static void displaySDKVersion(boolean display) {
        DISPLAYSDKVERSION.set(display);
    }

    // 멀티차일드 요청 액션 값
    public static final int REQ_ACTION_NOTHING = 1122000; // 아무 것도 안함
    public static final int REQ_ACTION_DASHBOARD = 1122001; // 대시보드 실행
    public static final int REQ_ACTION_ACHIEVEMENT = 1122002; // 업적 목록 실행
    public static final int REQ_ACTION_LEADERBOARD = 1122003; // 리더보드 목록 실행
    public static final int REQ_ACTION_LEADERBOARD_DIRECT = 1122004; // 리더보드 목록 다이렉트 실행
    public static final int LEADERBOARD_LIMIT = 1000; // 리더보드 동적할당 갯수

    // 일반 요청 코드
    public static final int REQ_CODE_NORM = 1123777;

    public static final int REQ_CODE_SHOW_ERROR = 1123888; // 에러메세지 보이기
    /**
     * Shares its value with REQ_CODE_SHOW_ERROR. One is used as a request code and the other as a
     * result code, so they reach onActivityResult in different arguments.
     */
    public static final int RESULT_CODE_UPDATE = REQ_CODE_SHOW_ERROR;
    public static final int RESULT_CODE_MOP_CHANGE_MOBILI = 1123898;

    public static final int REQ_CODE_SHOW_ANONYMOUS_MERGE = 1123899; // 통합 화면 보이기
    /**
     * Shares its value with REQ_CODE_SHOW_ANONYMOUS_MERGE. exitToGame sets it as the result, so
     * the activity that started the finishing screen for a result receives this code.
     */
    public static final int RESULT_CODE_FINISH = REQ_CODE_SHOW_ANONYMOUS_MERGE; // 완료시 로그인 창 종료

    // 송금 시 토큰 갯수가 모자라 위먼트 결과를 받지 못하고 오는 에러에 대한 코드
    public static final int RESULT_CODE_YEEPAY_RESULT_DELAY = 303;

    // 이미지 가져오기 요청 코드
    public static final int REQ_CODE_GET_IMG_CAM = 1123125; // 카메라
    public static final int REQ_CODE_GET_IMG_LIBRARY = 1123123; // 이미지 라이브러리
    public static final int REQ_CODE_GET_IMG_EMOTICON = 1123131; // 이모티콘

    /**
     * Lets onActivityResult route only the camera, library and emoticon codes to onReturnImageGet.
     * Any other code gives false here, and onReturnImageGet would return null for it anyway.
     */
    public static boolean isImageGetRequest(int requestCode) {
        return REQ_CODE_GET_IMG_CAM == requestCode || REQ_CODE_GET_IMG_LIBRARY == requestCode || REQ_CODE_GET_IMG_EMOTICON == requestCode;
    }

    public static final int REQ_CODE_SNS_LOGIN_FOR_POST = 1123401; // sns 포스트
    public static final int REQ_CODE_SNS_LOGIN_FOR_FRIENDS = 1123403; // sns 친구찾기

    public static final int REQ_CODE_SEND_MAIL = 1123501; // 기본 메일 작성 창
    public static final int REQ_CODE_GET_DISTRICT_CODE = 1123304; // 지역코드 받기

    public static final int REQ_CODE_SHOW_PAYMENT_INPUT = 1124001; // 결제 정보 입력화면 보이기
    public static final int REQ_CODE_FRIEND_INFO = 1124002;

    // ANONYMOUS MERGE 요청 코드
    public static final int REQ_CODE_ANONY_MERGE_FIND_FRND = 1123922; // 친구찾기 이동
    public static final int REQ_CODE_ANONY_MERGE_CHG_PROFILE = 1123923; // 프로필 바꾸기
    public static final int REQ_CODE_ANONY_MERGE_SHOW_DASHBOARD = 1123924; // 대쉬보드 SHOW MULTIPLE CHILD
    public static final int REQ_CODE_ANONY_MERGE_ACHV_COMPARE = 1123925; // 업적비교 SHOW MULTIPLE CHILD
    public static final int REQ_CODE_ANONY_MERGE_PAYMENT = 1123927; // 결제하기 SHOW MULTIPLE CHILD
    public static final int REQ_CODE_ANONY_MERGE_REQUEST_FRND = 1123928; // 친구요청 발송 요청

    // 회원정보 설정 요청 코드
    public static final int REQ_CODE_MEMBER_SET_EMAIL = 1123200; //이메일
    public static final int REQ_CODE_MEMBER_SET_PASSWORD = 1123202; //비밀번호
    public static final int REQ_CODE_MEMBER_SET_NICK = 1123204; //닉네임

    // 배지 갱신 브로드캐스트 액션
    public static final String BROADCAST_BADGE_UPDATE = "com.brareno.bc.badge.update";

    // 주요 번들 키
    public static final String BUNDLE_KEY_UI_TYPE = "UI_TYPE";
    public static final String BUNDLE_KEY_REQUEST_FRIEND = "REQUEST_FRIEND";
    public static final String BUNDLE_KEY_IS_FRIEND = "IS_FRIEND";
    public static final String BUNDLE_KEY_IS_FRIEND_REQUESTED = "IS_FRIEND_REQUESTED";
    public static final String BUNDLE_KEY_DONE_REQUEST_FRIEND = "DONE_REQUEST_FRIEND";
    public static final String BUNDLE_KEY_ERROR_TYPE = "ERROR_TYPE";
    public static final String BUNDLE_KEY_SNS_TYPE = "SNS";
    public static final String BUNDLE_KEY_SNS_CALLBACK = "SNS_LOGIN_CB";
    public static final String BUNDLE_KEY_APPBANNER_IDX = "APPBANNER_IDX";
    public static final String BUNDLE_KEY_DASHBOARD_TABID = "DASHBOARD_TAPID";
    public static final String BUNDLE_KEY_WHITELABEL_TOP = "WHITELABEL_TOP";
    public static final String BUNDLE_KEY_WHITELABEL = "WHITELABEL";
    public static final String BUNDLE_KEY_LIST_POSITION = "LIST_POSITION";
    public static final String BUNDLE_KEY_APP_TITLE = "APP_TITLE";
    public static final String BUNDLE_KEY_APP_ID = "APP_ID";
    public static final String BUNDLE_KEY_IMG_URL = "IMG_URL";
    public static final String BUNDLE_KEY_PAYMENT_GAMEAUTH = "GAMEAUTH";
    public static final String BUNDLE_KEY_PAYMENT_REQUEST_INFO = "PAYMENT_REQUEST_INFO";
    public static final String BUNDLE_KEY_PAYMENT_PRODUCT_ID = "PRODUCT_ID";
    public static final String BUNDLE_KEY_PAYMENT_PRODUCT_TYPE = "PRODUCT_TYPE";
    public static final String BUNDLE_KEY_PAYMENT_TO_MEMBER_ID = "TO_MEMBER_ID";
    public static final String BUNDLE_KEY_COUNTY = "county";
    public static final String BUNDLE_KEY_COUNTY_SELECTED_SRL = "county_srl";
    public static final String BUNDLE_KEY_ETC = "ETC";
    public static final String BUNDLE_KEY_MEMBER_NAME = "MEMBER_NAME";
    public static final String BUNDLE_KEY_MEMBER_ATTR_CODE = "ATTR_CODE";
    public static final String BUNDLE_KEY_MEMBER_ATTR_VALUE = "ATTR_VALUE";
    public static final String BUNDLE_KEY_MEMBER_ID = "MEMBER_ID";
    public static final String BUNDLE_KEY_MEMBER_EMAIL = "EMAIL";

    // board
    public static final String BUNDLE_KEY_BOARD = "BOARD";
    public static final String BUNDLE_KEY_BOARD_SRL = "BOARD_SRL";

    // facebook, twitter
    public static final int DIAG_PROFILE = 1;
    public static final int DIAG_FIND_FRIEND = 2;
    public static final int DIAG_POST_SNS = 3;
    public static final int DIAG_FEELING = 4;
    /**
     * Becomes the id of the message TextView built in makeConfirmDiag, so that view can be found
     * with findViewById on the dialog after it is created.
     */
    public static final int CONFIRM_DIAG_MSG_ID = 888;

    /**
     * 키워드가 가지고 있는 배너리스트 중 하나의 배너 (인덱스)를 반환합니다.
     * 
     * @param keyword
     * @return 키워드가 적용된 배너가 없으면 -1, 있으면 무작위로 골라서 인덱스를 반환
     */
    public static int getKeywordBannerIdx(String keyword) {
        // Collects the position of every banner whose keyword list contains the keyword, then
        // picks one of them at random. Example: banners A{x,y}, B{z}, C{x} with keyword x give
        // indexes [0, 2].
        List<Integer> indexes = new ArrayList<Integer>();
        List<AppBanner> banners = PPCore.getInstance().getPromotionBannerList();

        // With no banner list at all, the result is the same as finding no match.
        if (banners == null)
            return -1;

        for (int i = 0; i < banners.size(); i++) {
            List<String> l = banners.get(i).getKeywords();
            if (l != null) {
                for (String s : l) {
                    if (keyword.equals(s)) {
                        indexes.add(i);
                        // Stops at the first match, so a keyword listed twice in one banner adds
                        // that banner only once and does not double its chance of being picked.
                        break;
                    }
                }
            }
        }

        int to = indexes.size();

        // null 체크 == 개수 체크
        if (to == 0)
            return -1;

        // Math.random() is in [0,1), and the int cast floors the product into 0..to-1. Example: to
        // = 2 and random 0.73 give 1.46, then 1, then indexes.get(1) = 2.
        return indexes.get((int) (Math.random() * to));
    }

    /**
     * 키워드에 해당하는 프로모션 텍스트 배너를 화면 하단에 잠시 띄운다.
     * 
     * @param keyword
     * @param act
     * @return 배너를 띄웠으면 true
     */
    public static boolean openPromotionTextBanner(String keyword, final Activity act) {
        // Shows a text popup for a randomly chosen keyword banner above the bottom edge. It closes
        // on its own after 3 seconds, and a tap on it opens the full banner screen.
        final int targetIdx = getKeywordBannerIdx(keyword);
        if (targetIdx < 0)
            return false;

        // The index came from the same list in getKeywordBannerIdx; the element itself may still
        // be null, so it is checked before use.
        AppBanner banner = PPCore.getInstance().getPromotionBannerList().get(targetIdx);
        if (banner == null)
            return false;

        Context context = act.getApplicationContext();
        DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Raw pixel width of the default display. Subtracting 28 leaves 14 pixels on each side,
        // which matches the 14-pixel lift from the bottom passed to showAtLocation. Example: 720
        // wide gives a 692-pixel popup.
        int screenWidth = metrics.widthPixels;
        View rootView = act.getWindow().getDecorView().findViewById(android.R.id.content);

        LinearLayout bannerLayout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        TextView bannerText = new TextView(context);
        bannerText.setLayoutParams(params);
        bannerText.setGravity(Gravity.CENTER);
        bannerText.setText(banner.getTitle());
        bannerText.setTextAppearance(context.getApplicationContext(), R.style.pp_diag_text_info1_lightgrey);
        bannerLayout.setLayoutParams(params);
        bannerLayout.addView(bannerText);

        final PopupWindow popup = new PopupWindow(context);
        popup.setContentView(bannerLayout);
        popup.setWidth(screenWidth - 28);
        // Height is a fixed 80 raw pixels and is not scaled by density.
        popup.setHeight(80);
        popup.setBackgroundDrawable(act.getResources().getDrawable(R.drawable.bg_textbanner));
        popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 14);

        Animation fadeIn = new AlphaAnimation(0.0F, 1.0F);
        fadeIn.setDuration(500L);
        // The fade-in runs on the content layout, not on the popup window, over 500 ms.
        bannerLayout.startAnimation(fadeIn);

        // 3초 후 자동으로 닫힘
        bannerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (popup.isShowing()) {
                        popup.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        }, 3000L);

        // A tap closes the popup first and then opens PPPromotionBanner. That screen receives only
        // the index into the promotion banner list, not the banner object.
        bannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (popup.isShowing()) {
                        popup.dismiss();
                    }
                } catch (Exception e) {
                }
                Intent intent = new Intent(act, PPPromotionBanner.class);
                intent.putExtra(BUNDLE_KEY_APPBANNER_IDX, targetIdx);
                act.startActivity(intent);
            }
        });
        // True means the popup was shown. It closes either on a tap or when the 3-second runnable
        // fires, whichever comes first; the runnable checks isShowing, so the second close does
        // nothing.
        return true;
    }

    /**
     * dismiss dialog safely.
     * 
     * @param dialog
     */
    public static void dismissDialogSafely(Dialog dialog) {
        // Does nothing for null. A failing dismiss, for example after the owning window has gone,
        // is logged as a warning instead of being thrown.
        if (dialog == null) {
            return;
        }

        try {
            dialog.dismiss();
        } catch (Exception e) {
            Log.w("pplus_ui", "dismiss diag failed", e);
        }
    }

    /**
     * Brings up the dashboard on the given tab. The orientation cache is reset so the dashboard
     * measures orientation again.
     */
    public static void openDashboard(Context context, BrareNoMain.TabId tabId) {
        // 자동로그인시 화면 방향 정보를 재설정.
        resetScreenOrientation();

        Intent mainIntent = new Intent(context, BrareNoMain.class);
        // NEW_TASK allows a non-activity context to start it. CLEAR_TOP reuses an existing
        // BrareNoMain in the task and drops any activities stacked above it.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtra(UIHelper.BUNDLE_KEY_DASHBOARD_TABID, tabId);
        context.startActivity(mainIntent);

        // startActivity only queues the launch, so the delegate hears about the appearance before
        // the dashboard is actually on screen.
        PPImpl.getInstance().getDelegate().onBrareNoAppear(PPDelegate.UIType.DASHBOARD);

        // stop and remove image caching services
        Cache.cleanup();

        // 프로세스가 살아있을수도 있으므로, notExistUrl은 전부 초기화
        ImageGetter.resetNotExistUrlSet();
    }

    /**
     * 현재 화면과 대시보드를 닫고 게임으로 돌아간다.
     * 
     * @param activity
     */
    public static void exitToGame(Activity activity) {
        // The result must be set before finish so it is delivered to the caller. The registered
        // dashboard is then finished too; if none is registered, only this activity closes. In
        // both cases the delegate is told the dashboard disappeared.
        activity.setResult(RESULT_CODE_FINISH);
        activity.finish();
        if (ppMain != null) {
            if (PPCore.isLoggable(LogLevel.DEBUG)) {
                Log.d("pplus", "task id(ppMain):" + ppMain.getTaskId());
            }
            ppMain.finish();
        }
        PPImpl.getInstance().getDelegate().onBrareNoDisappear(PPDelegate.UIType.DASHBOARD);
    }

    /**
     * 로그인을 open하고 SignUp화면을 할당함
     * 
     * @param act
     * @param requestCode
     */
    public static void openSignUp(Activity act, int requestCode) {

        // 자동로그인시 화면 방향 정보를 재설정.
        resetScreenOrientation();

        // Opens the login controller directly in the SignUp flow. CLEAR_TOP reuses an existing
        // controller instance in the task, and the outcome comes back under the given requestCode.
        Intent intent2 = new Intent(act, LoginController.class);
        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent2.putExtra("FLOW", MembershipProcessController.LoginFlow.SignUp);

        act.startActivityForResult(intent2, requestCode);

    }

    /**
     * 로그인을 open하고 SignUp화면을 할당함
     * 
     * @param act
     * @param action
     * @param option
     */
    public static void openSignUp(Activity act, int action, Serializable option) {

        // 자동로그인시 화면 방향 정보를 재설정.
        resetScreenOrientation();

        // Unlike the other overload, this uses plain startActivity, so no result returns. ACTION
        // is always sent, while ACTION_OPTION is only added when non-null, so the receiver can
        // tell that it is absent.
        Intent intent2 = new Intent(act, LoginController.class);
        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent2.putExtra("FLOW", MembershipProcessController.LoginFlow.SignUp);
        intent2.putExtra("ACTION", action);
        if(option != null) {
            intent2.putExtra("ACTION_OPTION", option);
        }

        act.startActivity(intent2);
    }

    /**
     * 지정한 흐름으로 로그인 화면을 open함
     * 
     * @param activity
     * @param flow
     * @param requestCode 0 이하이면 결과를 받지 않음
     * @param action
     * @param option
     */
    public static void openLoginDialogAfterAutoLogin(Activity activity, MembershipProcessController.LoginFlow flow, int requestCode, int action, Serializable option) {

        // Does not reset the cached screen orientation, unlike openSignUp. With requestCode 0 or
        // below the screen is started without asking for a result.
        Intent intent = new Intent(activity, LoginController.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("FLOW", flow);
        intent.putExtra("ACTION", action);
        if (option != null) {
            intent.putExtra("ACTION_OPTION", option);
        }
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    // ANONYMOUS MERGE ACTIVITY를 OPEN한다.
    public static void openAnonymousMerge(Activity activity, int etc, BrareNoMain.TabId tabid, String playerName) {
        // The etc value is both the ETC extra and the request code, so the merge result comes back
        // under that same code. The tab id is only sent for REQ_CODE_ANONY_MERGE_SHOW_DASHBOARD.
        Intent i = new Intent(activity, MemberMergeController.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra(BUNDLE_KEY_MEMBER_NAME, playerName);
        i.putExtra(BUNDLE_KEY_ETC, etc);
        if (etc == REQ_CODE_ANONY_MERGE_SHOW_DASHBOARD) {
            i.putExtra(UIHelper.BUNDLE_KEY_DASHBOARD_TABID, tabid);
        }
        activity.startActivityForResult(i, etc);
    }

    /**
     * sns friend search
     * 
     * @param act
     * @param listener
     * @return
     */
    public static AlertDialog findFriend(final Activity act, final SnsLoginListener listener) {
        // Builds the friend-search action sheet. The order of entries in both string arrays must
        // match the switch below: 0 is in-app friends, 1 is Facebook or Weibo, and 2 or more is
        // Twitter or Kaixin.
        int arrayid = R.array.pp_friend_search_types;
        final boolean isChina = PPCore.getInstance().isUsingChineseSNS();

        //facebook, twitter기본 설정, 중국은 웨이보, KX인 경우 예외처리
        if (isChina) {
            arrayid = R.array.pp_friend_search_types_chinese;
        }

        DialogInterface.OnClickListener listenerAlert = new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int item) {
                dialog.dismiss();
                SnsService snsType;
                // Example: on the Chinese SNS setup, item 1 maps to WEIBO, and any other item
                // except 0 maps to KAIXIN.
                switch (item) {
                case 0:
                    openPPFriend(act, listener);
                    return;
                case 1:
                    if (isChina)
                        snsType = SnsService.WEIBO;
                    else
                        snsType = SnsService.FB;
                    break;
                default:
                    if (isChina)
                        snsType = SnsService.KAIXIN;
                    else
                        snsType = SnsService.TWT;
                    break;
                }

                // An already connected service goes straight to the friend screen. Otherwise the
                // SNS login screen is started, and its result comes back under
                // REQ_CODE_SNS_LOGIN_FOR_FRIENDS.
                if (snsType == null || PPCore.getInstance().isSnsConnected(snsType)) {
                    openSnsFriend(act, snsType, listener);
                } else {
                    SnsLoginHelper.openSnsLogin(act, snsType, REQ_CODE_SNS_LOGIN_FOR_FRIENDS);
                }
            }
        };
        // The dialog is returned without being shown; the caller must call show().
        return makeActionSheet(act, R.string.pp_friend_search, arrayid, listenerAlert);
    }

    //친구찾기
    private static void openPPFriend(Activity act, SnsLoginListener listener) {
        // A PPDialog caller gets a NEW_TASK launch with no result. Other activities start the
        // screen for a result under REQ_CODE_NORM. The listener is notified in both cases, after
        // the launch call.
        Intent i = new Intent(act, PPFindPPFriend.class);
        if (act instanceof PPDialog) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            act.startActivity(i);
        } else
            act.startActivityForResult(i, REQ_CODE_NORM); //친구찾기
        listener.onMoveToFindScreen(); //callback Hander
    }

    /**
     * open PPP style alert dialog & set withCancel
     * 
     * @param context
     * @param message
     */
    public static void showConfirmDiag(final Context context, final String message) {
        // Single confirm button; with no listener given, the button just dismisses the dialog.
        showConfirmDiag(context, message, false, null);
    }

    public static void showConfirmDiag(final Context context, final String message, final boolean withCancel, final OnClickListener clickListener) {
        showConfirmDiag(context, message, withCancel, clickListener, R.string.pp_confirm);
    }

    public static void showConfirmDiag(final Context context, final String message, final boolean withCancel, final OnClickListener clickListener, final int positiveTextResId) {
        // Throwable is caught so that a failure to build or show the dialog, for example with a
        // context that has no window, is only logged.
        try {
            AlertDialog diag = makeConfirmDiag(context, message, withCancel, clickListener, positiveTextResId);
            diag.show();

        } catch (Throwable e) {
            Log.w("pplus_ui", "show confirm diag failed", e);
        }
    }

    /**
     * The -1 resource id is never read: with withCancel false, makeConfirmDiag takes the
     * single-button branch, which always uses pp_confirm.
     */
    public static AlertDialog makeConfirmDiag(final Context context, final String message) {
        return makeConfirmDiag(context, message, false, null, -1);
    }

    @SuppressWarnings("deprecation")
    public static AlertDialog makeConfirmDiag(final Context context, final String message, final boolean withCancel, final OnClickListener clickListener,
            final int positiveTextResId) {
        // Builds a dialog with a custom message view. It is returned unshown; showConfirmDiag
        // shows it.
        final AlertDialog alert = new AlertDialog.Builder(context).create();
        final LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(Gravity.CENTER);

        final TextView textView = new TextView(context);
        // The surrounding newlines add a blank line above and below the message.
        textView.setText("\n" + message + "\n");
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView.setPadding(20, 0, 20, 0);
        textView.setTextSize(16);
        textView.setId(CONFIRM_DIAG_MSG_ID);
        linearLayout.addView(textView);

        alert.setView(linearLayout);

        // The default listener only dismisses. The same listener serves both buttons, so a
        // caller-supplied listener must check which (BUTTON_POSITIVE or BUTTON_NEGATIVE) to tell
        // them apart.
        OnClickListener listener = clickListener;
        if (listener == null) {
            listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }

        if (withCancel) {
            alert.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(positiveTextResId), listener);
            alert.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.pp_cancel), listener);

        } else {
            // The deprecated single-button setButton fills the positive button, which is why the
            // method suppresses deprecation warnings.
            alert.setButton(context.getString(R.string.pp_confirm), listener);
        }
        return alert;
    }

    /**
     * true = true+string.pp_version name
     * 
     * @param context
     * @return
     */
    public static String getUserName(final Context context) {
        // Calls getLoginMember() without a null check, so a member must be logged in. When the
        // SDK-version flag is on, the result is the nickname, a space and the pp_version string.
        String userName = null;
        if (getDisplaySDKVersion()) {
            StringBuilder sb = new StringBuilder();

            sb.append(PPCore.getInstance().getLoginMember().getNickname());
            sb.append(" ");
            sb.append(context.getString(R.string.pp_version));
            userName = sb.toString();
        } else {
            userName = PPCore.getInstance().getLoginMember().getNickname();
        }

        return userName;
    }

    /**
     * open url
     * 
     * @param context
     * @param url
     * @return
     */
    public static boolean openUrl(final Context context, final String url) {
        // Returns false without launching anything for a null or blank URL. NEW_TASK lets a
        // non-activity context start the viewer. Only ActivityNotFoundException is caught and
        // turned into false; other exceptions propagate.
        boolean isOpen = false;
        if (url != null && url.trim().length() > 0) {
            try {
                Intent populatedIntent = new Intent(Intent.ACTION_VIEW);
                populatedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                populatedIntent.setData(Uri.parse(url));
                context.startActivity(populatedIntent);

                isOpen = true;
            } catch (ActivityNotFoundException e) {
                Log.e("pplus", "Intent.ActionView can't address ... " + url, e);
            }
        }
        return isOpen;
    }

    /**
     * open url with internal browser
     * 
     * @param context
     * @param url
     */
    public static void openUrlWithInternalBrowser(final Context context, final String url) {

        // Null or blank URLs are ignored silently. Otherwise the URL goes to
        // PPInLinkWebViewActivity under the extra key "url".
        if (url == null || url.trim().length() <= 0)
            return;

        Intent i = new Intent(context, PPInLinkWebViewActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("url", url);
        context.startActivity(i);
    }

    // 로딩 배경의 둥근 모서리 값
    static int radius = -1;
    static float[] uppderR = null;
    static float[] lowerR = null;
    static float[] bothR = null;

    /**
     * Overlays or removes a loading view on a list row according to selected.isProcessing(). The
     * parent must be a RelativeLayout because of the casts below.
     */
    public static void setLoading(LayoutInflater inflater, Resources resources, View parent, PPCommonButtonItem selected, int index, int size, Button... viewlist) {
        View loading = parent.findViewById(R.layout.pp_row_loading);

        // 리스트가 Clickable이면 리스너가 삭제되지 않음
        if (viewlist != null) {
            for (Button v : viewlist) {
                if (v != null) {
                    // While processing, the buttons are made unclickable and shown pressed; the
                    // next call with processing finished restores them.
                    v.setClickable(!selected.isProcessing());
                    v.setPressed(selected.isProcessing());
                }
            }
        }

        if (selected.isProcessing()) {
            // The loading view is inflated only once. It is given the layout resource id as its
            // view id, so findViewById on a later call finds it and does not add a second copy.
            if (loading == null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                // -1 is RelativeLayout.TRUE, so the loading view is centred in the row.
                params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

                loading = inflater.inflate(R.layout.pp_row_loading, null);
                loading.setId(R.layout.pp_row_loading);
                ((RelativeLayout) parent).addView(loading, params);
            }
            //배경 설정
            setLoadingViewBackground(loading, index, size, resources);

        } else if (!selected.isProcessing() && loading != null) {
            ((RelativeLayout) parent).removeView(loading);
        }
    }

    /**
     * Rounds the loading background to match the row's place in the list. Example with count 3:
     * index 0 gets rounded top corners, index 1 gets no new background, and index 2 gets rounded
     * bottom corners. A single row (count 1) gets all four corners rounded.
     */
    private static void setLoadingViewBackground(View v, int index, int count, Resources res) {
        // The dimension is read on first use and cached. Each array holds eight floats, as x/y
        // radius pairs for the top-left, top-right, bottom-right and bottom-left corners.
        if (radius < 0) {
            radius = res.getDimensionPixelSize(R.dimen.pp_listview_radius);
            uppderR = new float[] { radius, radius, radius, radius, 0, 0, 0, 0 };
            lowerR = new float[] { 0, 0, 0, 0, radius, radius, radius, radius };
            bothR = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
        }

        RoundRectShape roundRectShape = null;
        if (index == 0) { //최상단 배경 둥근 처리
            if (count == 1)
                roundRectShape = new RoundRectShape(bothR, null, null);
            else
                roundRectShape = new RoundRectShape(uppderR, null, null);

        } else if (index == (count - 1)) { //최하단 배경 둥근 처리
            roundRectShape = new RoundRectShape(lowerR, null, null);
        }

        // Middle rows leave the view's existing background untouched.
        if (roundRectShape != null) {
            ShapeDrawable drawable = new ShapeDrawable(roundRectShape);
            drawable.getPaint().setColor(res.getColor(R.color.pp_row_loading_bg));
            v.setBackgroundDrawable(drawable);
        }
    }

    /**
     * use this method to change status bar layout for olympic game
     * 
     * @param statusBar
     */
    public static void setStatusBarForOlympic(final RelativeLayout statusBar) {
        // Hides the status bar's logo and bar images, then re-anchors the status text to the left
        // edge with an 8-pixel margin, vertically centred and at full width. All three views must
        // exist in the given layout.
        final ImageView ppLogo = (ImageView) statusBar.findViewById(R.id.pp_top_status_pplogo);
        ppLogo.setVisibility(View.GONE);
        final ImageView ppBar = (ImageView) statusBar.findViewById(R.id.pp_top_status_bar);
        ppBar.setVisibility(View.GONE);

        final RelativeLayout.LayoutParams statusTextParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        statusTextParam.leftMargin = 8;
        statusTextParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        statusTextParam.addRule(RelativeLayout.CENTER_VERTICAL);

        final TextView statusText = (TextView) statusBar.findViewById(R.id.pp_top_status_text);
        statusText.setLayoutParams(statusTextParam);
    }

    /**
     * Action Sheet with 'array resource id' & listener
     * 
     * @param context
     * @param title
     * @param arrayid
     * @param listener
     * @return
     */
    public static AlertDialog makeActionSheet(final Context context, final int title, final int arrayid, final DialogInterface.OnClickListener listener) {
        // The listener receives the tapped item's position in the array resource. The dialog is
        // returned unshown.
        final AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        alertbox.setTitle(title);
        alertbox.setItems(arrayid, listener);
        return alertbox.create();
    }

    /**
     * pp uploadImage
     * 
     * @param paramBitmap
     * @param act
     * @param callback
     * @param mPPProfileImg
     */
    public static void uploadImage(final ImageLibraryItem paramBitmap, final Activity act, final ApiCallback<Boolean> callback, final ImageView mPPProfileImg) {
        // A null image shows an error dialog and never calls the callback. Otherwise onPrepare
        // shows a non-cancelable progress dialog, which both outcomes dismiss before notifying the
        // callback.
        if (paramBitmap == null) {
            showConfirmDiag(act, act.getString(R.string.pp_err_update_memberprofile), false, null);
            return;
        }

        PPCore.getInstance().uploadProfileImage(new ApiCallbackAdapter<Boolean>() {
            // Held in the anonymous adapter so the dialog created in onPrepare can be dismissed in
            // onError or onSuccess; it is set to null after dismissing.
            ProgressDialog diag = null;

            @Override
            public void onPrepare() {
                diag = getLoadingDiag(act, R.string.pp_progress);
                diag.show();
            }

            @Override
            public void onError(Throwable e) {
                try {
                    if (diag != null) {
                        diag.dismiss();
                        diag = null;
                    }
                } catch (Exception ignored) {
                }

                callback.onError(e);
            }

            @Override
            public void onSuccess(Boolean result) {
                try {
                    if (diag != null) {
                        diag.dismiss();
                        diag = null;
                    }
                } catch (Exception ignored) {
                }

                // With no image view, success returns here and callback.onSuccess is not called.
                if (mPPProfileImg == null) {
                    return;
                }

                // The uploaded bitmap becomes the view's background directly; no new download
                // happens.
                mPPProfileImg.setBackgroundDrawable(new BitmapDrawable(paramBitmap.getBitmap()));
                callback.onSuccess(result);
            }

        }, paramBitmap.getFilePath() // Image File Path
        );

    }

    /**
     * pp uploadImage
     * 
     * @param paramBitmap
     * @param act
     * @param callback
     * @param info
     */
    public static void uploadImage(final ImageLibraryItem paramBitmap, final Activity act, final ApiCallback<Boolean> callback, final PPPlayerInfo info) {
        // Same flow as the ImageView overload, but the bitmap goes to the image view inside
        // PPPlayerInfo, and the callback is skipped when info is null.
        if (paramBitmap == null) {
            showConfirmDiag(act, act.getString(R.string.pp_err_update_memberprofile), false, null);
            return;
        }

        PPCore.getInstance().uploadProfileImage(new ApiCallbackAdapter<Boolean>() {
            ProgressDialog diag = null;

            @Override
            public void onPrepare() {
                diag = getLoadingDiag(act, R.string.pp_progress);
                diag.show();
            }

            @Override
            public void onError(Throwable e) {
                try {
                    if (diag != null) {
                        diag.dismiss();
                        diag = null;
                    }
                } catch (Exception ignored) {
                }

                callback.onError(e);
            }

            @Override
            public void onSuccess(Boolean result) {
                try {
                    if (diag != null) {
                        diag.dismiss();
                        diag = null;
                    }
                } catch (Exception ignored) {
                }

                if (info == null) {
                    return;
                }

                info.getImage().setBackgroundDrawable(new BitmapDrawable(paramBitmap.getBitmap()));
                callback.onSuccess(result);
            }

        }, paramBitmap.getFilePath() // Image File Path
        );

    }

    /**
     * show turn on virtual keyboard on window
     * 
     * @param context
     * @param wToken activity.getWindow().getCurrentFocus().getWindowToken()
     * @param viewWithFocus
     */
    public static void showKeyboard(final Context context, final IBinder wToken, final View viewWithFocus) {
        try {
            // SHOW_IMPLICIT asks the input method to show only if the user has not explicitly
            // hidden it. Any failure, such as the focused view not being attached, is logged.
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(viewWithFocus, InputMethodManager.SHOW_IMPLICIT);
        } catch (Throwable e) {
            Log.w("pplus_ui", "show keyboard failed", e);
        }
    }

    /**
     * hide soft keyboard
     * 
     * @param context
     * @param wToken activity.getWindow().getCurrentFocus().getWindowToken()
     */
    public static void hideKeyboard(final Context context, final IBinder wToken) {
        try {
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flags 0 hides the keyboard whether it was opened implicitly or explicitly.
            manager.hideSoftInputFromWindow(wToken, 0);
        } catch (Throwable e) {
            Log.w("pplus_ui", "hide keyboard failed", e);
        }
    }

    /**
     * send email client
     */
    public static void sendMail(Activity act, String subject, String message) {
        // The message/rfc822 type limits the chooser to email-capable apps. The body is HTML
        // turned into styled text, and the chooser title comes from pp_sendmail.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("message/rfc822");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));

        act.startActivity(Intent.createChooser(sendIntent, act.getString(R.string.pp_sendmail)));
    }

    /**
     * get image from camera
     */
    public static void openCamera(Activity act) {
        // MediaStore's image-capture action without an output Uri, so a camera app returns a small
        // bitmap in the "data" extra; onReturnImageGetFromCamera reads that extra first.
        Intent i = new Intent("android.media.action.IMAGE_CAPTURE");

        //구글폰에서는 설정에서 카메라앱을 패키지릁로 선회됨.
        if (UIHelper.isPackageExists(act, "com.google.android.camera")) {
            // isPackageExists scans every installed application on each call, so this check costs
            // one full package scan per camera launch.
            i.setPackage("com.google.android.camera");
        }

        act.startActivityForResult(i, REQ_CODE_GET_IMG_CAM);
    }

    /**
     * get image from image library
     * 
     * @param act
     */
    public static void openImageLibrary(Activity act) {
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);

        intent.setType("vnd.android.cursor.dir/image");
        // The picker's result comes back under REQ_CODE_GET_IMG_LIBRARY and is handled by
        // onReturnFromImageLibrary.
        act.startActivityForResult(intent, REQ_CODE_GET_IMG_LIBRARY);
    }

    /**
     * get image from Emoticons
     * 
     * @param act
     */
    public static void openEmoticon(Activity act) {
        // PPChooseEmoticon's result comes back under REQ_CODE_GET_IMG_EMOTICON and is read by
        // onReturnImageGetFromEmoticon from the "data" extra.
        act.startActivityForResult(new Intent(act, PPChooseEmoticon.class), UIHelper.REQ_CODE_GET_IMG_EMOTICON);
    }

    /**
     * Image Library 결과값 화면전환 전 실물 image 변환 (갤러리)
     * 
     * @return
     */
    public static ImageLibraryItem onReturnFromImageLibrary(final Activity act, final Intent data) {
        // Looks up the picked image's file path and orientation in MediaStore, then re-encodes the
        // image as a temporary PNG. Returns null when the cursor is null or when reading it fails.
        ImageLibraryItem result = null;
        Uri imageUri = data.getData();
        String filePath = null;
        int rotate = 0;

        // 갤러리에 저장된 이미지 정보 모으기
        String filePathColumn[] = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION };
        Cursor cursor = act.getContentResolver().query(imageUri, filePathColumn, null, null, null);

        //Cursor 객체 사용이 완료되면 닫기 
        if (cursor != null) {

            try {
                // Only the first row is read; the picked Uri is expected to match a single image.
                cursor.moveToFirst();

                // 이미지 정보를 가져오기 위한 객체 생성 - 파일경로, 회전값 검색
                filePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                rotate = cursor.getInt(cursor.getColumnIndex(filePathColumn[1]));
            } catch (RuntimeException e) {
                Log.e("pplus", "image query failed", e);
                return null;
            } finally {
                // The finally block closes the cursor before the catch's return null leaves the
                // method.
                cursor.close();
            }

            // PNG로 포맷 변경후 사이즈를 줆여서 EXIF 데이터를 삭제
            Bitmap newBitmap = null;
            try {
                // The rotation from MediaStore is passed to resize. Example: ORIENTATION 90 calls
                // resize(bitmap, 90, null), and the rewritten temp PNG path replaces the gallery
                // path.
                newBitmap = ImageGetter.resize(ImageGetter.decodeFile(new File(filePath)), rotate, null);
                File tempFile = ImageGetter.createTempPngFile(newBitmap);
                filePath = tempFile.getAbsolutePath();

            } catch (Exception e) {
                Log.e("pplus", "image decode failed", e);
                // 파일경로로 이미지 생성
                newBitmap = BitmapFactory.decodeFile(filePath);
            }

            // The rotation value is stored in the item on both the success and the fallback path.
            result = new ImageLibraryItem(newBitmap, filePath, rotate);

        }

        return result;
    }

    /**
     * Image Library 결과값 화면전환 전 실물 image 변환 (사진찍기, 갤러리, 이모티콘)
     * 
     * @return
     */
    public static ImageLibraryItem onReturnImageGet(final Activity act, final Intent data, final int requestCode) {

        ImageLibraryItem result = null;

        // Chooses the handler by request code; any other code leaves the result null.
        switch (requestCode) {
            case REQ_CODE_GET_IMG_EMOTICON:
                result = onReturnImageGetFromEmoticon(act, data);
                break;

            case REQ_CODE_GET_IMG_LIBRARY:
                result = onReturnFromImageLibrary(act, data);
                break;

            case REQ_CODE_GET_IMG_CAM:
                result = onReturnImageGetFromCamera(act, data);
                break;
        }

        return result;
    }

    /**
     * Returns a bitmap from the camera result, resized and saved to a temp PNG, or null on any
     * failure.
     */
    private static ImageLibraryItem onReturnImageGetFromCamera(final Activity act, final Intent data) {

        ImageLibraryItem result;
        Bitmap newBitmap = null;
        try {

            // 브라우저 리소스일 경우
            if (data.getExtras() != null) {
                // The "data" extra holds a Bitmap when the camera returned a thumbnail.
                newBitmap = (Bitmap) data.getExtras().get("data");
            }

            if (newBitmap == null) {
                InputStream inputStream = null;
                InputStream streamForSize = null;

                try {

                    // 리소스일 경우
                    inputStream = act.getContentResolver().openInputStream(data.getData());
                    // Two separate streams over the same Uri are opened and both passed to
                    // decodeStream. Both are closed in finally whatever happens.
                    streamForSize = act.getContentResolver().openInputStream(data.getData());

                    newBitmap = ImageGetter.decodeStream(inputStream, streamForSize);

                } catch (Exception e) {
                    Log.w("pplus", "image get from camera failed", e);
                } finally {
                    Util.closeQuietly(inputStream);
                    Util.closeQuietly(streamForSize);
                }

            }

            // 파일이 닫히고 실행할것
            // Resize.
            newBitmap = ImageGetter.resize(newBitmap, null, null);

            if (newBitmap != null) {
                // Make image
                File tempfile = ImageGetter.createTempPngFile(newBitmap);

                // The rotation is recorded as 0 because no MediaStore orientation is available on
                // this path.
                result = new ImageLibraryItem(newBitmap, tempfile.getAbsolutePath(), 0);
            } else
                result = null;
        } catch (Exception e) {
            Log.w("pplus", "get image from cam failed", e);
            result = null;
        }
        return result;
    }

    private static ImageLibraryItem onReturnImageGetFromEmoticon(final Activity act, final Intent data) {
        ImageLibraryItem result;
        // Expects the emoticon screen to return its Bitmap under the "data" extra; the image is
        // saved to a temp PNG with rotation 0.
        Bitmap newBitmap = (Bitmap) data.getExtras().get("data");
        File tempFile = ImageGetter.createTempPngFile(newBitmap);
        result = new ImageLibraryItem(newBitmap, tempFile.getAbsolutePath(), 0);
        return result;
    }

    /**
     * 디바이스 orientation을 확인한다. (고정된 width를 기준으로)
     * 
     * @param act
     * @return Configuration.ORIENTATION_PORTRAIT(1),
     *         Configuration.ORIENTATION_LANDSCAPE(2),
     *         Configuration.ORIENTATION_SQUARE(3)
     */
    @SuppressWarnings("deprecation")
    public static int getDeviceOrientation(Activity act) {
        // Orientation is worked out from the default display's current pixel size. Example:
        // 720x1280 gives PORTRAIT (1), 1280x720 gives LANDSCAPE (2), and equal sides give SQUARE
        // (3). getWidth and getHeight are deprecated, hence the suppression.
        final Display display = act.getWindowManager().getDefaultDisplay();

        int orientation = 0;

        if (display.getWidth() == display.getHeight()) {
            orientation = Configuration.ORIENTATION_SQUARE;
        } else {
            if (display.getWidth() < display.getHeight()) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return orientation;
    }

    /**
     * 디바이스 orientation을 가져온다.<br>
     * 게임 설정값이 세로(1) 또는 가로(2)이면 그 값을, 아니면 디바이스 방향을 사용<br>
     * 
     * @param act
     * @return 1: Configuration.ORIENTATION_PORTRAIT 2:
     *         Configuration.ORIENTATION_LANDSCAPE 3:
     *         Configuration.ORIENTATION_SQUARE
     */
    public static int getScreenOrientation(Activity act) {
        // 강제회전 모드가 아닌 경우
        if (screenOrientation == 0) {

            // 게임에서 설정한 값을 가져옴
            int configOrientation = PPCore.getInstance().getConfig().optionalConfig.screenOrientation.configOrientation;

            switch (configOrientation) {
                case 1:
                    screenOrientation = Configuration.ORIENTATION_PORTRAIT;
                    break;

                case 2:
                    screenOrientation = Configuration.ORIENTATION_LANDSCAPE;
                    break;

                case 3:
                case 0:
                    screenOrientation = getDeviceOrientation(act);
                    break;

                default: // 에러의 경우
                    screenOrientation = getDeviceOrientation(act);
                    break;
            }
        }

        return screenOrientation;
    }

    /**
     * 강제 화면 회전 처리
     * 
     * @param configOrientation
     */
    @SuppressWarnings("deprecation")
    public static void doRotateScreen(Activity act, int configOrientation) {
        // Config 1 locks portrait and config 2 locks landscape; any other value leaves the
        // requested orientation unchanged.
        switch (configOrientation) {
            case 1:
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;

            case 2:
                // 기본 값 가로 모드(Landscape)는 SDK버전에 상관없이 거꾸로 처리 되도록
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    Display display = ((WindowManager) act.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

                    // If the display is currently rotated 270 degrees, reverse landscape keeps the
                    // screen on the side it is already on instead of flipping it 180 degrees.
                    if (display.getOrientation() == Surface.ROTATION_270)
                        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    else
                        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else
                    act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }
    }

    /**
     * Sends the SNS type and the listener's post content to PPPostOnSns. The white-label flag is
     * added only when the caller supports it. Unlike openSnsFriend, this always starts for a
     * result under REQ_CODE_NORM, and the listener is then told the post screen was opened.
     */
    public static void openSnsPost(Activity act, SnsService type, SnsLoginListener listener) {

        Intent i = new Intent(act, PPPostOnSns.class);
        i.putExtra(BUNDLE_KEY_SNS_TYPE, type);
        i.putExtra(BUNDLE_KEY_ETC, listener.getSnsPostContent());
        if (act instanceof PPWhiteLabelSupportingActivity) {
            i.putExtra(BUNDLE_KEY_WHITELABEL, ((PPWhiteLabelSupportingActivity) act).isWhiteLabel());
        }
        act.startActivityForResult(i, REQ_CODE_NORM);
        listener.onMoveToPostScreen();
    }

    public static void openSnsFriend(Activity act, SnsService type, SnsLoginListener listener) {
        // Same launch rules as openPPFriend: a PPDialog caller starts it in a new task with no
        // result, and any other caller waits for REQ_CODE_NORM.
        Intent i = new Intent(act, PPFindSnsFriend.class);
        i.putExtra(BUNDLE_KEY_SNS_TYPE, type);

        if (act instanceof PPDialog) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            act.startActivity(i);
        } else
            act.startActivityForResult(i, REQ_CODE_NORM); //친구찾기

        listener.onMoveToFindScreen(); //callback Hander
    }

    // SNS 이름
    public static String getSnsTitleText(Activity act, SnsService type) {
        // Any unmatched type, including null, falls back to the Facebook label, so the method
        // never returns the empty initial value.
        String text = "";
        if (SnsService.FB == type)
            text = act.getString(R.string.pp_sns_fb);
        else if (SnsService.TWT == type)
            text = act.getString(R.string.pp_sns_twt);
        else if (SnsService.WEIBO == type)
            text = act.getString(R.string.pp_sns_weibo);
        else if (SnsService.KAIXIN == type)
            text = act.getString(R.string.pp_sns_kaixin);
        else {
            // 사실상 페북밖에 없음, 이상한 데이터 방어
            text = act.getString(R.string.pp_sns_fb);
        }
        return text;
    }

    /**
     * show PPEula 
     * 
     * @param context
     * @param eulaItem
     */
    public static void showEula(Activity context, EulaLinkItem eulaItem) {
        // The EULA item reaches PPEula under the extra key "eula_item".
        Intent intent = new Intent(context, PPEula.class);
        intent.putExtra("eula_item", eulaItem);
        context.startActivity(intent);
    }

    /**
     * 패키지, 인텐트 존재 여부 
     * 
     * @param context
     * @param targetPackage
     * @return
     */
    public static boolean isAppInstalled(Context context, String targetPackage) {
        // A null package gives false without querying the package manager. A package counts as
        // installed only if it has a launch intent, so installed apps with no launcher activity
        // also give false.
        PackageManager pm = context.getPackageManager();

        return targetPackage != null && pm != null && pm.getLaunchIntentForPackage(targetPackage) != null;
    }

    /**
     * Unlike isAppInstalled, this counts any installed application, with or without a launcher
     * entry. It scans the full list on each call, and a null target never matches, so it gives
     * false.
     */
    public static boolean isPackageExists(Context context, String targetPackage) {
        boolean installed = false;
        PackageManager pm = context.getPackageManager();

        List<ApplicationInfo> installedList = pm.getInstalledApplications(0);
        for (ApplicationInfo info : installedList) {
            if (info.packageName.equals(targetPackage)) {
                installed = true;
                break;
            }
        }

        return installed;
    }

    /**
     * make Loading Dialog
     * 
     * @param activity
     * @param message
     * @return
     */
    public static ProgressDialog getLoadingDiag(final Activity activity, final int message) {
        // Not cancelable by the user unless the three-argument form is used.
        return getLoadingDiag(activity, message, false);
    }

    public static ProgressDialog getLoadingDiag(final Activity activity, final int message, final boolean cancelable) {
        // An indeterminate spinner whose message comes from a string resource. It is returned
        // unshown; uploadImage shows it in onPrepare.
        ProgressDialog d = new ProgressDialog(activity);
        d.setMessage(activity.getString(message));
        d.setIndeterminate(true);
        d.setCancelable(cancelable);
        return d;
    }
}
