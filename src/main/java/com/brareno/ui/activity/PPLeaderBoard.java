/*
 * Shows one leaderboard as two ranked lists, friends and global, with a footer holding the
 * signed-in member's own rank, optional period or family-board tabs and an optional location
 * picker. init reads the board from the intent extras and builds a LeaderboardParam from the
 * shared fields countySrl, periodSrl, boardSrl and appId. loadData then fetches the data: a
 * signed-out user gets a single global rank call, and a signed-in user gets one composite GET that
 * bundles the global list, the friend list for non-anonymous members and the app info. Responses
 * go to setFriendRankingList and setGlobalScore, which refill the two PPLBAdapter instances,
 * attach paging callbacks and update the header, location button and footer. Tab clicks, district
 * picks and results from the friend info screen change those shared fields or the friend-request
 * sets, rebuild lbParam, and then reload or redraw the affected list.
 */
package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.WrappedApiCallback;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.District;
import com.brareno.core.model.Leaderboard;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.core.model.LeaderboardParam;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.Ranker;
import com.brareno.core.model.ScoreBoardEvent;
import com.brareno.core.model.ScoreBoardEventPeriod;
import com.brareno.core.model.Scores;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.YN;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.R;
import com.brareno.ui.internal.SnsLoginAdapter;
import com.brareno.ui.internal.SnsLoginHelper;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPCommonBaseAdapter;
import com.brareno.ui.widget.PPCommonBaseItem;
import com.brareno.ui.widget.PPTitle;
import com.brareno.ui.widget.RoundedRectListView;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPImageCallback;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class PPLeaderBoard extends PPWhiteLabelSupportingActivity {
	/**
	 * Dialog id passed to showDialog for the "share your rank" confirmation. onCreateDialog also
	 * answers the bare ids 3 (SNS post sheet) and 2 (find friend), so this value must stay
	 * different from both.
	 */
	final int DIAG_SHARE_SNS = 56;

    /**
     * Member ids that the friend info screen reported as newly requested. The set outlives list
     * reloads, and setGlobalList reapplies the request marker from it each time it rebuilds the
     * global rows.
     */
    HashSet<Long> hashFriendRequested = new HashSet<Long>();
    /**
     * Member ids that the friend info screen reported as having completed a friendship.
     * onActivityResult adds to it, and setGlobalList empties it on every rebuild of the global
     * list.
     */
    HashSet<Long> hashDoneFriend = new HashSet<Long>();
    
    PPLBAdapter adapterFrnd;
    PPLBAdapter adapterGlobal;
    int tabIndex = 0;
    /**
     * Records which list opened the friend info screen. The returned LIST_POSITION is only an
     * index, so onActivityResult needs this flag to know which adapter that index belongs to.
     */
    boolean friendInfoFromGlobal = true;
    private PagingList<Ranker> rankers_friend;
    private PagingList<Ranker> rankers_global;

    /**
     * A value of -1 means no period is chosen, and generateLeaderbodParam then leaves the period
     * out of the request. setGlobalScore overwrites this field with the period from each response,
     * so later rebuilds of the parameters target that same period.
     */
    long periodSrl = -1;
    static final int countyCdDefault = -100;
    /**
     * Starts at the countyCdDefault sentinel. In that state the request carries an area name or
     * county 9999 instead of this value. setGeoInfo and the district picker result change it, and
     * setLocationBtnText chooses its label by it.
     */
    int countySrl = countyCdDefault;
    String areaName = null;
    long boardSrl = -1;
    boolean useGeo = false;
    String boardName = "";

    TextView eventDateTxt;
    ImageView periodLoadingImage;

    /**
     * Both flags are evaluated once, when the activity object is constructed, and are never
     * re-read. loadData and snsLoginCb use these snapshots, while most other checks call PPCore
     * again each time.
     */
    boolean isAnonymous = isAnonyUser();
    boolean isLoggedIn = PPCore.getInstance().isLoggedIn();
    /**
     * Stays -1 unless init finds a logged-in session. RankingMember.isMe compares each row's
     * member id against this value to decide which row is the user's own.
     */
    long loggedInMemberId = -1;
    long appId;
    /**
     * myRank and totalPlayers are filled by setGlobalScore from each global response and stay -1
     * until the first one arrives. While myRank is not positive, getSnsPostContent returns an
     * empty string.
     */
    long myRank = -1;
    long totalPlayers = -1;

    LeaderboardParam lbParam;
    RoundedRectListView friendList;
    RoundedRectListView globalList;
    App app;
    Button[] tabs;

    TextView frndTxt;
    TextView globalPlayerCount;
    Button selectedLocation;
    ViewSwitcher switcher;

    PPTitle title;

    String defaultStr;
    BitmapDrawable loadingIcon, defaultIcon;

    /**
     * Set in onCreate from the WHITELABEL_TOP extra and stays false when the intent has no extras.
     * It is reported to the base class through isTopOfWhiteLabeling.
     */
    boolean isTopOfWhitelabeling = false;

    @Override
    boolean isTopOfWhiteLabeling() {
        return isTopOfWhitelabeling;
    }
    
    /**
     * Atomic flag that lets setGeoInfo do its one-time setup only once, even though setGlobalScore
     * calls it after every load of a geo board.
     */
    private AtomicBoolean isGeoInfoSet = new AtomicBoolean(false);

    /**
     * Callbacks handed to the SNS login and post helpers. For an anonymous user, moving to either
     * the find screen or the post screen closes this leaderboard.
     */
    private SnsLoginAdapter snsLoginCb = new SnsLoginAdapter() {

        @Override
        public void onMoveToFindScreen() {
            if (isAnonymous) {
                exit(PPLeaderBoard.this, false);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public String getSnsPostContent() {
            String content = "";
            // Builds the post only after a positive rank is known. The lower-rank template is
            // chosen when Utility.getAbsRatio(myRank, totalPlayers) exceeds 50, and the upper
            // template otherwise. Both templates are filled with the app title, rank, ratio title,
            // ratio and short shop URL.
            if (app != null && myRank > 0) {
                int rateType = R.string.pp_post_sns_lb_upper;

                if (Utility.getAbsRatio(myRank, totalPlayers) > 50) {
                    rateType = R.string.pp_post_sns_lb_lower;
                }
                content = getString(rateType, app.getAppTitle(), myRank,
                        Utility.getRatioTitle(myRank, totalPlayers, getResources()), Utility.convertRankToRatio(myRank, totalPlayers),
                        app.getShortShopUrl());
            }
            return content;
        }

        @Override
        public void onMoveToPostScreen() {
            if (isAnonymous) {
                exit(PPLeaderBoard.this, false);
            }

        }
    };

    /**
     * Callback for the signed-out path. On success it fills the global list and hides the splash;
     * on error it hands off to gotoError. loadPeriodData subclasses it to add period spinner
     * handling around the same steps.
     */
    class NonLoggedInUserCallback extends ApiCallbackAdapter<Scores> {
        @Override
        public void onError(Throwable t) {
            gotoError(t);
        }

        @Override
        public void onSuccess(Scores lb) {
            setGlobalScore(lb);
            stopLoadingSplash();
        }
    }

    /**
     * One instance is attached to each list, and isGlobal selects which adapter resolves the
     * tapped position.
     */
    public class OnItemClickListenerEx implements AdapterView.OnItemClickListener {
        public boolean isGlobal = false;

        @Override
        public void onItemClick(AdapterView<?> parents, View view, final int position, long id) {

            PPLB currentMyScore = null;

            if (isGlobal) {
                currentMyScore = adapterGlobal.getItem(position);
            } else {
                currentMyScore = adapterFrnd.getItem(position);
            }

            // An anonymous user is sent to the anonymous-merge flow. Tapping the own row uses the
            // change-profile request code, and tapping any other row uses the request-friend code.
            // onActivityResult reacts differently to each code.
            if (isAnonyUser()) {
                // if user is login, but not member setting
                if (currentMyScore != null && currentMyScore.isMe()) {
                    UIHelper.openAnonymousMerge(PPLeaderBoard.this, UIHelper.REQ_CODE_ANONY_MERGE_CHG_PROFILE, null, PPCore.getInstance()
                            .getLoginMember().getNickname());
                } else {
                    UIHelper.openAnonymousMerge(PPLeaderBoard.this, UIHelper.REQ_CODE_ANONY_MERGE_REQUEST_FRND,null,PPCore.getInstance()
                        .getLoginMember().getNickname());
                }
            } else {
                // For a full member, tapping the own row offers to share the rank. Tapping another
                // row opens the friend info screen and passes the row position so the returned
                // result can update that row.
                if (currentMyScore != null && currentMyScore.isMe()) {
                    showDialog(DIAG_SHARE_SNS);
                } else {
                    Object item = parents.getItemAtPosition(position);

                    // Only rows that are RankingMember carry a Ranker, so any other item type is
                    // ignored here.
                    if (item instanceof RankingMember) {
                        RankingMember rankingMember = (RankingMember) item;
                        Intent intent = new Intent(getApplicationContext(), PPFriendInfo.class);
                        intent.putExtra("MEMBER_NAME", rankingMember.getRanker().getNickname());
                        intent.putExtra("MEMBER_ID", rankingMember.getRanker().getMemberId());
                        intent.putExtra("LIST_POSITION", position);
                        intent.putExtra("IS_FRIEND", rankingMember.isFriend());
                        intent.putExtra("IS_FRIEND_REQUESTED", rankingMember.isFriendRequested());
                        // Must be set before the activity starts, because onActivityResult uses it
                        // to pick the adapter that LIST_POSITION refers to.
                        friendInfoFromGlobal = isGlobal;
                        startActivityForResult(intent, UIHelper.REQ_CODE_FRIEND_INFO);
                    }
                }
            }
        }
    }

    @Override
    int getContentId() {

        return R.layout.pp_leader_board;
    }

    /**
     * Keeps rankers ranked below 1000: rank 999 passes and rank 1000 is dropped. Only the paging
     * callbacks in onMore apply this check, so the first page is added without it.
     */
    boolean checkLimit(Ranker decorator) {
        return decorator.getRanking() < 1000L;
    }

    @Override
    public int getFooterId() {
        return R.layout.pp_leader_board_footer;
    }

    @Override
    PPDelegate.UIType getWhiteLabelType() {
        return PPDelegate.UIType.LEADERBOARD;
    }

    @Override
    void init() {

        setWidget();

        appId = getIntent().getExtras().getLong("APP_ID");

        LeaderboardMenu menu = (LeaderboardMenu) getIntent().getExtras().get("BOARD");

        // The BOARD extra takes priority and supplies the board number, the geo flag and the
        // title. Without it, BOARD_SRL is used and the generic leaderboard title is shown.
        if (menu != null) {
            boardSrl = menu.getBoardSrl();
            useGeo = menu.isUseGeo();
            boardName = menu.getMenuName();
            setTitle(boardName);
        } else {
            boardSrl = getIntent().getExtras().getLong("BOARD_SRL");
            setTitle(getString(R.string.pp_leaderboard));
        }

        if (PPCore.getInstance().isLoggedIn()) {
            loggedInMemberId = PPCore.getInstance().getMemerId();
        }

        lbParam = generateLeaderbodParam();

        loadData();

    }

    /**
     * In the default county state, the area name from PPCore is sent when one is known, and county
     * 9999 is sent otherwise. Any other countySrl is sent as the county, so 0 becomes county 0.
     * The period is added only when periodSrl is zero or more, and board and app ids are always
     * added.
     */
    private LeaderboardParam generateLeaderbodParam() {
        LeaderboardParam params = new LeaderboardParam();

        switch (countySrl) {
        case countyCdDefault:
            String sAreaName = PPCore.getInstance().getAreaName();
            if (sAreaName != null) {

                params.setAddr(sAreaName);
            } else {
                params.setCounty(9999L);
            }
            break;

        default:
            params.setCounty((long) countySrl);
            break;
        }

        if (periodSrl >= 0) {
            params.setPeriodSrl(periodSrl);
        }

        params.setBoardSrl(boardSrl);
        params.setAppId(appId);

        return params;
    }

    /**
     * Keys that tie each composite sub-request to its entry in the response map. makeReq and the
     * onSuccess handlers must use the same strings.
     */
    final String reqKeyTotal = "total";
    final String reqKeyFrnd = "frnd";
    final String reqKeyApp = "app";

    /**
     * Shows the splash and empties both adapters before any request is sent. The signed-out path
     * fetches only the global ranks. The signed-in path sends one composite request and lets its
     * callback fill both lists.
     */
    private void loadData() {
        showLoadingSplash();

        adapterGlobal.clear();
        adapterFrnd.clear();

        // Captured once, before the request is built, so that onSuccess reads the friend entry
        // only when makeReq actually asked for it.
        final boolean isEmailAuthMember = isEmailAuthMember();

        if (!isLoggedIn) {
            adapterFrnd.notifyDataSetChanged();
            PPCore.getInstance().listLeaderboardRankInGlobal(new NonLoggedInUserCallback(), lbParam, new PagingParam(0));
        } else {

            ApiCallbackAdapter<Map<String, CompositeRespItem>> listener = new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {

                @Override
                public void onError(Throwable t) {
                    gotoError(t);
                }

                @Override
                public void onSuccess(Map<String, CompositeRespItem> response) {
                    // The app entry is present because this path calls makeReq with requestApp set
                    // to true.
                    app = (App) response.get(reqKeyApp).getResultObject();

                    if (isEmailAuthMember) {
                        setFriendRankingList(((Scores) response.get(reqKeyFrnd).getResultObject()));
                    }else{
                        adapterFrnd.clear();
                        adapterFrnd.notifyDataSetChanged();
                    }

                    setGlobalScore((Scores) response.get(reqKeyTotal).getResultObject());

                    stopLoadingSplash();

                }
            };

            CompositeUrlRequest req = makeReq(isEmailAuthMember,true);

            PPCore.getInstance().executeCompositeReq(listener, req, null);
        }
    }

    /**
     * Rebuilds the parameters from the updated period or board and refetches without app info.
     * Each onPrepare switches the period area to its loading view, and the signed-out version also
     * hides both lists. The success and error paths each call stopPeriodLoading once to switch it
     * back.
     */
    private void loadPeriodData() {
        lbParam = generateLeaderbodParam();
        if (!isLoggedIn) {
            PPCore.getInstance().listLeaderboardRankInGlobal(new NonLoggedInUserCallback() {
                @Override
                public void onError(Throwable t) {
                    stopPeriodLoading();
                    super.onError(t);
                }

                @Override
                public void onPrepare() {
                    showPeriodLoading();

                    friendList.setVisibility(View.GONE);
                    globalList.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(Scores lb) {
                    super.onSuccess(lb);
                    stopPeriodLoading();
                }

            }, lbParam, new PagingParam(0));
        } else {
            CompositeUrlRequest req = makeReq(isEmailAuthMember(),false);

            ApiCallbackAdapter<Map<String, CompositeRespItem>> listener = new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {
                @Override
                public void onError(Throwable t) {
                    stopPeriodLoading();
                    gotoError(t);
                }

                @Override
                public void onPrepare() {
                    showPeriodLoading();
                }

                @Override
                public void onSuccess(Map<String, CompositeRespItem> response) {

                    if (isEmailAuthMember()) {
                        setFriendRankingList((Scores) response.get(reqKeyFrnd).getResultObject());
                    }
                    setGlobalScore((Scores) response.get(reqKeyTotal).getResultObject());

                    // The scroll reset is posted so that it runs after the lists have laid out
                    // their new rows. Smooth scrolling is turned off so the view jumps straight to
                    // the top.
                    final ScrollView v = (ScrollView) findViewById(R.id.pp_loaded);
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            v.setSmoothScrollingEnabled(false);
                            v.scrollTo(0, 0);

                        }
                    });

                    stopPeriodLoading();

                    frndTxt.requestFocus();

                }
            };

            PPCore.getInstance().executeCompositeReq(listener, req, null);
        }
    }

    /**
     * Every item shares one map: the lbParam fields plus the paging fields for page 0. The global
     * item is always added, the friend item only for email-auth members, and the app info item
     * only when requestApp is true.
     */
    private CompositeUrlRequest makeReq(boolean emailAuthMember, boolean requestApp) {
        CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.GET);

        final PagingParam pparam = new PagingParam(0);

        Map<String, Object> m = lbParam.toMap();
        m.putAll(pparam.toMap());

        req.addReqItem(new CompositeReqItem(reqKeyTotal, RequestFactory.APP_LB_GLOBAL_LOGIN, m));

        if (emailAuthMember) {
            req.addReqItem(new CompositeReqItem(reqKeyFrnd, RequestFactory.APP_LB_FRIEND, m));
        }

        if (requestApp)
            req.addReqItem(new CompositeReqItem(reqKeyApp, RequestFactory.APP_INFO, Util.newMap("app_id", appId, "device_cd", "ANDROID")));

        return req;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // SNS login results are offered to the helper first. When it consumes the result, no other
        // handling below runs, not even the super call.
        if (SnsLoginHelper.handleActivityResult(requestCode, resultCode, data, PPLeaderBoard.this, snsLoginCb)) {
            return;
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case UIHelper.REQ_CODE_GET_DISTRICT_CODE:
                // The district number picks the case. -100 resets to the default county and its
                // label. 0 and 9999 are stored as the county and labelled with the district name.
                // Any other value stores the district's county and labels it "district county".
                // The parameters are then rebuilt and everything is reloaded.
                District district = data.getExtras().getParcelable("county");
                countySrl = (int) district.getCountySrl();
               
                switch ((int) district.getDistrictSrl()) {
                case -100:
                    countySrl = countyCdDefault;
                    setLocationBtnText(null, null);
                    break;
                case 0:
                    countySrl = 0;
                    setLocationBtnText(district.getDistrictName(), null);
                    break;
                case 9999:
                    countySrl = 9999;
                    setLocationBtnText(district.getDistrictName(), null);
                    break;
                default:
                    countySrl = (int) district.getCountySrl();
                    setLocationBtnText(district.getDistrictName(), district.getCountyName());
                }
              
                lbParam = generateLeaderbodParam();

                loadData();
                break;

            // After the find-friend merge succeeds, the friends-of-friends screen opens and this
            // leaderboard closes.
            case UIHelper.REQ_CODE_ANONY_MERGE_FIND_FRND:
                startActivityForResult(new Intent(this, PPFriendsFriends.class), UIHelper.REQ_CODE_NORM);
                PPLeaderBoard.this.exit(PPLeaderBoard.this, false);
                break;
            case UIHelper.REQ_CODE_ANONY_MERGE_CHG_PROFILE:
                PPLeaderBoard.this.exit(PPLeaderBoard.this, false);
                UIHelper.openDashboard(this, BrareNoMain.TabId.Me);
                break;
            case UIHelper.REQ_CODE_ANONY_MERGE_REQUEST_FRND:  
                // After the request-friend merge, the nickname view is refreshed if it exists,
                // with any failure ignored. Both lists are then reloaded.
                TextView nickNameView = (TextView) findViewById(R.id.pp_top_status_text);
                if (nickNameView != null) {
                    try {
                        nickNameView.setText(UIHelper.getUserName(getApplicationContext()));
                    } catch (Exception e) {}
                }
                loadData();
                break;
            }
        }
        // The super call runs for every result that the SNS helper did not consume, after the
        // handling above.
        super.onActivityResult(requestCode, resultCode, data);

        // The friend info result is handled whenever data comes back, whatever the result code. A
        // missing LIST_POSITION defaults to -1, and then nothing changes.
        if (requestCode == UIHelper.REQ_CODE_FRIEND_INFO && data != null) {

            int startPosition = data.getIntExtra("LIST_POSITION", -1);

            if (startPosition >= 0) {
                long requestFriendID = data.getLongExtra("REQUEST_FRIEND", 0);

                if (requestFriendID != 0) {
                    // Stored in the set as well as on the row, so the request marker comes back
                    // when setGlobalList rebuilds the rows later.
                    hashFriendRequested.add(requestFriendID);
                }

                long requestDoneFriendID = data.getLongExtra("DONE_REQUEST_FRIEND", 0);

                if (requestDoneFriendID != 0) {
                    hashDoneFriend.add(requestDoneFriendID);
                }

                PPLBAdapter adapter = friendInfoFromGlobal ? adapterGlobal : adapterFrnd;
                RankingMember m = (RankingMember) adapter.getItem(startPosition);

                if (m != null) {
                    if (requestFriendID != 0) {
                        m.setFriendRequested(true);
                    }

                    if (requestDoneFriendID != 0) {
                        m.setIsDoneFriend(true);
                    }

                    // Redraws only when the friend info screen reported a request or a completed
                    // friendship.
                    if ((requestFriendID != 0) || (requestDoneFriendID != 0)) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    boolean useFooter() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getExtras() != null) {
            isTopOfWhitelabeling = getIntent().getExtras().getBoolean("WHITELABEL_TOP", false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Inflates the period tab bar and inserts it at index 0 of the main title screen so it sits
     * above the existing children. Then it binds the header views, builds both adapters and gives
     * each list its own click listener, with isGlobal set to match.
     */
    private void setWidget() {
        title = (PPTitle) findViewById(R.id.pp_title);

        // Format for a row's score: the score with locale grouping followed by the unit, so score
        // 12345 with unit "pt" gives "12,345pt" in an English locale.
        defaultStr = "%,d%s";

        loadingIcon = Utility.getBitmapDrawable(R.drawable.pp_loading_icon_small, getResources());
        defaultIcon = Utility.getBitmapDrawable(R.drawable.pp_user_icon_small, getResources());

        // period_tab
        View pp_leader_board_period_tab = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pp_leader_board_period_tab, null);
        ((ViewGroup) findViewById(R.id.pp_title_screen_main)).addView(pp_leader_board_period_tab, 0);

        eventDateTxt = (TextView) findViewById(R.id.pp_lb_evnt_date);

        selectedLocation = (Button) findViewById(R.id.selectedlocation);

        globalPlayerCount = (TextView) findViewById(R.id.pp_lb_rank_txt_total);
        frndTxt = (TextView) findViewById(R.id.pp_lb_rank_txt_frnd);
        switcher = (ViewSwitcher) findViewById(R.id.pp_lb_sub_period);

        LinearLayout parent = (LinearLayout) findViewById(R.id.pp_title_screen_content);       
        // Removes only the bottom padding of the content layout. The last step of setWidget then
        // zeroes the left and right padding of the same view.
        parent.setPadding(parent.getPaddingLeft(), parent.getPaddingTop(), parent.getPaddingRight(), 0);

        setShareButton();

        OnItemClickListenerEx friendLsitener = new OnItemClickListenerEx();
        OnItemClickListenerEx totalListener = new OnItemClickListenerEx();

        friendLsitener.isGlobal = false;
        totalListener.isGlobal = true;

        friendList = (RoundedRectListView) findViewById(R.id.pp_lb_rank_friend_list);
        adapterFrnd = new PPLBAdapter(getApplicationContext());

        friendList.setAdapter(adapterFrnd);

        adapterFrnd.setListViewHeightAutoChange(friendList);
        adapterFrnd.addEmptyGoneView(frndTxt);
        friendList.setOnItemClickListener(friendLsitener);

        globalList = (RoundedRectListView) findViewById(R.id.pp_lb_rank_total_list);
        adapterGlobal = new PPLBAdapter(getApplicationContext());

        globalList.setAdapter(adapterGlobal);

        adapterGlobal.setListViewHeightAutoChange(globalList);
        adapterGlobal.addEmptyGoneView(globalPlayerCount);

        globalList.setOnItemClickListener(totalListener);

        View content = findViewById(R.id.pp_title_screen_content);
        content.setPadding(0, content.getPaddingTop(), 0, content.getPaddingBottom());
    }

    /**
     * Replaces the friend rows with the first page and keeps the friend paging list for the
     * adapter's next-page parameter. Later pages arrive through listFriendRanking and are filtered
     * by checkLimit. The header text gets the total at the end.
     */
    private void setFriendRankingList(Scores friendScore) {

        // RankingMember Adpater
        String quantity = getApplicationContext().getResources().getQuantityString(R.plurals.pp_rankinginfriends,
               Utility.getPPQuantity(friendScore.getRankers().getTotal()));
        // The plural text chosen for the total friend count is stored as frndTxt's tag, not as its
        // text.
        frndTxt.setTag(quantity);

        rankers_friend = friendScore.getRankers();

        // Captured here so that pages loaded later by onMore label their scores with the unit of
        // this response.
        String unit = friendScore.getUnit();

        adapterFrnd.clear();

        for (Ranker ranker : rankers_friend.getList()) {
            adapterFrnd.add(new RankingMember(ranker, friendScore.getUnit()));
        }

        adapterFrnd.setPagingParam(rankers_friend.nextPageParam());
        adapterFrnd.setOnMoreListener(new OnMoreListener() {
            @Override
            public void onMore(PagingParam nextParam) {
                // WrappedApiCallback adapts the Scores response to the paging list that the
                // adapter's MoreApiCallback expects. onSuccess unwraps the response with
                // getRankers and passes the result on to that callback.
                WrappedApiCallback<PagingList<Ranker>, Scores> listener = new WrappedApiCallback<PagingList<Ranker>, Scores>(
                        Objects.requireNonNull(adapterFrnd).new MoreApiCallback<Ranker>() {

                            @Override
                            public void addItem(List<Ranker> data) {
                                for (Ranker ranker : data) {
                                    if (checkLimit(ranker)) {
                                        adapterFrnd.add(new RankingMember(ranker, unit));
                                    }
                                }
                            }
                        }) {
                    @Override
                    public void onSuccess(Scores scores) {
                        super.getOrignial().onSuccess(scores.getRankers());
                    }
                };

                PPCore.getInstance().listFriendRanking(listener, lbParam, nextParam);
            }
        });

        adapterFrnd.notifyDataSetChanged();

        Utility.applyFormatArg(frndTxt, friendScore.getRankers().getTotal());
    }

    /**
     * Writes the total player heading, then rebuilds the global rows from the first page. Each row
     * whose member id is in hashFriendRequested is marked as requested. Later pages come from
     * onMore, and the empty view is shown only when the total is below 1.
     */
    private void setGlobalList(Scores score, final long myRank, final long blInfo) {

        // The plural form depends on the total. String.format then places the total into that
        // form, so a total of 1234 gives the plural form filled with 1234.
        String quantity = getApplicationContext().getResources().getQuantityString(R.plurals.pp_rankingintotal,
               Utility.getPPQuantity(blInfo));

        globalPlayerCount.setText(String.format(quantity, blInfo));

        rankers_global = score.getRankers();

        final String unit = score.getUnit();

        adapterGlobal.clear();
        hashDoneFriend.clear();

        for (Ranker r : rankers_global.getList()) {
            RankingMember m = new RankingMember(r, score.getUnit());
            
            if ((hashFriendRequested.size() > 0) && hashFriendRequested.contains(m.getRanker().getMemberId())) {
                m.setFriendRequested(true);
            }
            adapterGlobal.add(m);
        }

        adapterGlobal.setPagingParam(rankers_global.nextPageParam());
        adapterGlobal.setOnMoreListener(new OnMoreListener() {
            @Override
            public void onMore(PagingParam nextParam) {
                WrappedApiCallback<PagingList<Ranker>, Scores> listener = new WrappedApiCallback<PagingList<Ranker>, Scores>(
                        Objects.requireNonNull(adapterGlobal).new MoreApiCallback<Ranker>() {

                            @Override
                            public void addItem(List<Ranker> data) {
                                for (Ranker decorator : data) {
                                    if (checkLimit(decorator)) {
                                        adapterGlobal.add(new RankingMember(decorator, unit));
                                    }
                                }
                            }
                        }) {
                    @Override
                    public void onSuccess(Scores scores) {

                        super.getOrignial().onSuccess(scores.getRankers());
                        // Each further page also refreshes the footer, because every page response
                        // carries the user's own ranking and the current total.
                        setFooter(scores, scores.getMyRanking(), scores.getRankers().getTotal());
                    }

                };
                PPCore.getInstance().listLeaderboardRankInGlobal(listener, lbParam, nextParam);
            }
        });

        adapterGlobal.notifyDataSetChanged();

        // empty view
        if (score.getRankers().getTotal() < 1) {
            LinearLayout emptyview = (LinearLayout) findViewById(R.id.pp_empty);
            emptyview.setVisibility(View.VISIBLE);

        } else {
            View emptyview = findViewById(R.id.pp_empty);
            emptyview.setVisibility(View.GONE);
        }

    }

    /**
     * Ensures the event header and tabs are built only from the first global response.
     * setEventHeader appends buttons to the tab bar, so running it again after a period switch
     * would add a second set of buttons.
     */
    boolean headerLoaded = false;

    /**
     * myRank and totalPlayers are stored before setGlobalList and setFooter read them. periodSrl,
     * the geo flag and the board name are then replaced with the server's values, so later
     * rebuilds of the parameters follow the server.
     */
    private void setGlobalScore(Scores score) {
        myRank = score.getMyRanking();
        totalPlayers = score.getRankers().getTotal();

        periodSrl = score.getPeriodSrl();

        setGlobalList(score, myRank, totalPlayers);

        useGeo = YN.getBoolean(score.getBoard().getUseGeoYn());
        boardName = score.getBoard().getName();

        // geo 처리
        if (useGeo) {
            setGeoInfo();
        }

        setTitle(boardName);

        if (!headerLoaded) {
            setEventHeader(score);
            headerLoaded = true;
        }

        if (!useGeo) {
            // none geo bllboard
        } else {
            // goe bllboard
            if ((countySrl == 9999) || (countySrl == countyCdDefault)) {
                setLocationBtnText(score.getCountyName(), null);
            } else {
                // if user chose location already;
            }
        }
        setFooter(score, myRank, totalPlayers);
    }

    /**
     * Shows the footer only when the user has a positive ranking: rank, score and unit, then the
     * ratio title and ratio computed from rank and total. When the user is logged in, the profile
     * image is fetched and resized to the ImageView's current height and width when it loads.
     */
    private void setFooter(Scores score, final long rank, final long blInfo) {
        if (score.getMyRanking() > 0) {
            Utility.applyFormatArg((TextView) findViewById(R.id.pp_lb_footer_rank),score.getMyRanking(), score.getMyScore(), score.getUnit());
            ((TextView) findViewById(R.id.pp_lb_footer_top)).setText(Utility.getRatioTitle(rank, blInfo, getResources()));
            Utility.applyFormatArg((TextView) findViewById(R.id.pp_lb_footer_rate),Utility.convertRankToRatio(rank, blInfo));

            findViewById(R.id.pp_title_screen_footer).setVisibility(View.VISIBLE);

            if (PPCore.getInstance().isLoggedIn()) {
                ImageCallbackAdapter l = new ImageCallbackAdapter() {
                    @Override
                    public void onLoad(Bitmap bitmap) {
                        ImageView imgView = (ImageView) findViewById(R.id.pp_lb_footer_image);

                        BitmapDrawable myIconImaged = new BitmapDrawable(ImageGetter.resize(bitmap, null
                                , new int[] { imgView.getHeight(), imgView.getWidth() }));

                        imgView.setBackgroundDrawable(myIconImaged);
                    }
                };

                ImageGetter.getImage(l, PPCore.getInstance().getLoginMember().getProfileImgUrl(), true);
            }
        } else {
            findViewById(R.id.pp_title_screen_footer).setVisibility(View.GONE);
        }
    }

    /**
     * Adapter row built around a Ranker. The friend-request and done-friend flags are kept
     * locally, set from friend info results and layered on top of what the server reports.
     */
    class RankingMember implements PPLB {

        PPImage icon;
        String unit;
        boolean isFriendRequested = false;
        boolean isDoneFriend = false;

        Ranker ranker;

        public RankingMember(Ranker ranker, String unit) {
            this.ranker = ranker;
            // The row icon starts as the loading icon, falls back to the default user icon, and
            // otherwise loads from the ranker's profile image URL.
            this.icon = new PPUrlImage(loadingIcon, defaultIcon, ranker.getProfileImgUrl());
            this.unit = unit;
        }

        @Override
        public CharSequence getBottomString(Context context) {

            return String.format(defaultStr, ranker.getScore(), unit);
        }

        @Override
        public PPImage getIcon() {
            return icon;
        }

        @Override
        public long getPoint() {
            return ranker.getScore();
        }

        @Override
        public long getRanking() {
            return ranker.getRanking();
        }

        @Override
        public CharSequence getTopString() {

            return ranker.getNickname();
        }

        public String getUnit() {
            return unit;
        }

        @Override
        public boolean isFriend() {
            // A row counts as a friend when the server says Y or when the friend info screen
            // reported the friendship completed during this session.
            return ranker.getFriendYn() == YN.Y || isDoneFriend;
        }

        @Override
        public boolean isFriendRequested() {
            return isFriendRequested;
        }

        @Override
        public boolean isMe() {
            // Compares the row's member id with loggedInMemberId, which stays -1 when nobody is
            // logged in.
            return ranker.getMemberId() == loggedInMemberId;
        }

        public void setFriendRequested(boolean isFriendRequested) {
            this.isFriendRequested = isFriendRequested;
        }

        public void setIsDoneFriend(boolean doneFriend) {
            this.isDoneFriend = doneFriend;
        }

        public Ranker getRanker() {
            return ranker;
        }
    }

    /**
     * For an anonymous user, this shows the find-friend button and relabels the share button as
     * profile change, and both open the anonymous merge with different request codes. For an
     * email-auth member, share opens dialog 3. When no member is logged in, neither branch runs
     * and no listener is set here.
     */
    private void setShareButton() {
        Button shareBtn = (Button) findViewById(R.id.pp_lb_footer_share);
        if (isAnonyUser()) {
            Button anonyFindFriendBtn = (Button) findViewById(R.id.pp_anony_find_frnd);
            anonyFindFriendBtn.setVisibility(View.VISIBLE);
            anonyFindFriendBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UIHelper.openAnonymousMerge(PPLeaderBoard.this, UIHelper.REQ_CODE_ANONY_MERGE_FIND_FRND,null,PPCore.getInstance().getLoginMember().getNickname());

                }
            });
            shareBtn.setText(getString(R.string.pp_profile_change));
           
            shareBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UIHelper.openAnonymousMerge(PPLeaderBoard.this, UIHelper.REQ_CODE_ANONY_MERGE_CHG_PROFILE, null,PPCore.getInstance().getLoginMember().getNickname());
                }
            });

        } else if (isEmailAuthMember()) {
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialog(3);
                }
            });

        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 3) {
            return getPostSnsActionSheet(snsLoginCb);
        } else if (id == 2) {
            return UIHelper.findFriend(this, snsLoginCb);
        }else if(id == DIAG_SHARE_SNS){
            return UIHelper.makeConfirmDiag(this, getString(R.string.pp_share_sns_confirm), true, 
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                showDialog(3);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                break;
                            }                            
                        }
                    }, R.string.pp_confirm);
        }
        return super.onCreateDialog(id);
    }

    /**
     * The service order must match the entries of the chosen string array, because the tapped
     * index selects from svcArray. If the chosen service is not connected, SNS login opens with
     * the post request code and its result comes back through SnsLoginHelper in onActivityResult.
     * Otherwise the post screen opens straight away.
     */
    private Dialog getPostSnsActionSheet(SnsLoginAdapter listener) {

        SnsService[] svcArray;

        int array;

        if (PPCore.getInstance().isUsingChineseSNS()) {
            array = R.array.pp_share_types_chinese;
            svcArray = new SnsService[] { SnsService.WEIBO, SnsService.KAIXIN };

        } else {
            array = R.array.pp_share_types;
            svcArray = new SnsService[] { SnsService.FB, SnsService.TWT };
        }

        return UIHelper.makeActionSheet(this, R.string.pp_share, array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                SnsService type = svcArray[which];

                if (type != null && !PPCore.getInstance().isSnsConnected(type)) {
                    SnsLoginHelper.openSnsLogin(PPLeaderBoard.this, type, UIHelper.REQ_CODE_SNS_LOGIN_FOR_POST);
                } else {
                    UIHelper.openSnsPost(PPLeaderBoard.this, type, listener);
                }
            }
        }); 
    }

    @Override
    protected void reloadData() {
        loadData();
    }

    /**
     * showPeriodLoading and stopPeriodLoading move the switcher one view forward and one back, so
     * every call to show must be paired with exactly one call to stop.
     */
    protected void showPeriodLoading() {
        switcher.showNext();
        findViewById(R.id.pp_lb_sub_period).requestLayout();
    }

    protected void stopPeriodLoading() {
        findViewById(R.id.pp_lb_sub_data).invalidate();
        switcher.showPrevious();
        scrollToTop();
    }

    /**
     * View holder kept in the row's tag, so each recycled row looks up its child views only once.
     */
    static class PPLBTag {
        final ImageView imageView;
        final TextView name;
        final TextView point;
        final ImageView friendImageView;
        final TextView ranking;

        PPLBTag(View view) {
            friendImageView = (ImageView) view.findViewById(R.id.pp_friend_image);
            imageView = (ImageView) view.findViewById(R.id.pp_image);
            name = (TextView) view.findViewById(R.id.pp_name);
            point = (TextView) view.findViewById(R.id.pp_point);
            ranking = (TextView) view.findViewById(R.id.pp_ranking);
        }
    }

    /**
     * Static, so it keeps no reference to the activity and uses the context it is given. On
     * displays below 300 dpi both rank text sizes are used as defined. On denser displays they are
     * scaled by 0.75, so a 20 px dimension becomes 15 px.
     */
    static class PPLBAdapter extends PPCommonBaseAdapter<PPLB> {

        int myRankColor = getContext().getResources().getColor(R.color.pp_text_red);
        int defaultTextColor = getContext().getResources().getColor(R.color.pp_text_default);

        int over100TextSize;
        int defaultTextSize;

        public PPLBAdapter(Context context) {
            super(context, R.layout.pp_row_leaderboard);

            if (300 > getContext().getResources().getDisplayMetrics().densityDpi) {
                over100TextSize = getContext().getResources().getDimensionPixelSize(R.dimen.pp_lb_score_text_over_100);
                defaultTextSize = getContext().getResources().getDimensionPixelSize(R.dimen.pp_lb_score_text_under_100);
            } else {
                over100TextSize = (int) (getContext().getResources().getDimensionPixelSize(R.dimen.pp_lb_score_text_over_100) * 0.75f);
                defaultTextSize = (int) (getContext().getResources().getDimensionPixelSize(R.dimen.pp_lb_score_text_under_100) * 0.75f);
            }

        }

        @Override
        protected void setItemContent(int index, View view, PPLB data) {

            PPLBTag tag = (PPLBTag) view.getTag();
            if (tag == null) {
                tag = new PPLBTag(view);
                view.setTag(tag);
            }

            long ranking = data.getRanking();

            int myRankDefaultColor;

            if (data.isMe()) {
                myRankDefaultColor = myRankColor;
            } else {
                myRankDefaultColor = defaultTextColor;
            }

            TextView nameView = tag.name;
            nameView.setText(data.getTopString());
            nameView.setTextColor(myRankDefaultColor);

            TextView pointView = tag.point;
            pointView.setTextColor(myRankDefaultColor);
            pointView.setText(data.getBottomString(getContext()));

            TextView rankingView = tag.ranking;
            if (ranking >= 100) {
                rankingView.setTextSize(TypedValue.COMPLEX_UNIT_PX, over100TextSize);
            } else {
                rankingView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
            }
            rankingView.setTextColor(myRankDefaultColor);

            Utility.applyFormatArg(rankingView,ranking);

            PPImage icon = data.getIcon();
            tag.imageView.setBackgroundDrawable(icon.getIcon(new PPImageCallback() {

                @Override
                public void onImageLoaded(BitmapDrawable drawable) {
                    // A late image load tells the list its data changed so the row redraws with
                    // the loaded icon.
                    notifyDataSetChanged();
                }
            }));


            if (data.isFriend()) {
                tag.friendImageView.setImageResource(R.drawable.pp_list_row_friend_offline);
            } else if (data.isFriendRequested()) {
                tag.friendImageView.setImageResource(R.drawable.pp_list_row_friend_request);

            } else {
                tag.friendImageView.setImageResource(R.drawable.pp_list_row_friend_bg);
            }

        }

    }

    /**
     * Contract that PPLBAdapter needs from each row: score, rank, both friend states and whether
     * the row is the user's own.
     */
    interface PPLB extends PPCommonBaseItem {

        long getPoint();

        long getRanking();

        boolean isFriend();

        boolean isFriendRequested();

        boolean isMe();

    }

    /**
     * When Util.isTapSonic is true for the configured server and app id, a tab's tag is a board
     * number and a click switches boards. Otherwise the tag is a period number. In both cases data
     * is reloaded only when the tag differs from the current value.
     */
    private BtnSelectProcessor generateBtnProcessor() {
        return Util.isTapSonic(PPCore.getInstance().getConfig().targetServer, appId) ? new BtnSelectProcessor() {

            @Override
            public void process(long tag) {
                if (boardSrl != tag) {
                    boardSrl = tag;
                    loadPeriodData();
                }
            }
        } : new BtnSelectProcessor() {

            @Override
            public void process(long tag) {
                if (periodSrl != tag) {
                    periodSrl = tag;
                    loadPeriodData();
                }

            }
        };
    }

    /**
     * When an event is active, only its date range is shown and no tabs are built. Otherwise tabs
     * are built from the section items: the bar is hidden when there is no family board in the
     * isTapSonic case, or fewer than two periods in the other case. The first tab gets
     * pp_segment1, the last pp_segment3 and the rest pp_segment2, and with a single tab the
     * first-tab rule wins.
     */
    private void setEventHeader(Scores score) {

        ScoreBoardEvent activeEvent = score.getBoard().getActiveEvent();
        LinearLayout parent = (LinearLayout) findViewById(R.id.pp_lb_event_tab);

        if (activeEvent != null) {
            // Event
            // set date
            Utility.applyFormatArg(eventDateTxt, activeEvent.getStartDate(), activeEvent.getEndDate());
            eventDateTxt.setVisibility(View.VISIBLE);
        } else {

            setTitle(boardName);

            ArrayList<SectionItem> secions = generateSectionItems(score);
            final BtnSelectProcessor btnProcessor = generateBtnProcessor();

            if (!Util.isTapSonic(PPCore.getInstance().getConfig().targetServer, appId) && secions.size() < 2) {
                parent.setVisibility(View.GONE);
            } else if (Util.isTapSonic(PPCore.getInstance().getConfig().targetServer, appId) && secions.size() == 0) {
                parent.setVisibility(View.GONE);
            } else {
                int size = secions.size();
                tabs = new Button[size];

                View.OnClickListener listener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Exactly one button stays selected, the clicked one. Its tag was stored
                        // as a boxed long by createSectionBtn, which is why the Long cast holds.
                        for (Button b : tabs) {
                            b.setSelected(b == v);
                        }

                        btnProcessor.process((Long) v.getTag());
                    }
                };

                for (int i = 0; i < size; i++) {
                    SectionItem item = secions.get(i);

                    int bgId = R.drawable.pp_segment2;

                    if (i == 0) {
                        bgId = R.drawable.pp_segment1;
                    } else if (i == size - 1) {
                        bgId = R.drawable.pp_segment3;
                    }

                    Button btn = createSectionBtn(listener, item, bgId);
                    tabs[i] = btn;
                    parent.addView(btn);
                }

                parent.invalidate();
            }
        }

    }

    /**
     * In the isTapSonic case, one item is made per family board and the current boardSrl is marked
     * as default. Otherwise one item is made per period of the first event, so the board must
     * carry at least one event here.
     */
    private ArrayList<SectionItem> generateSectionItems(Scores score) {

        ArrayList<SectionItem> secions = new ArrayList<SectionItem>();

        if (Util.isTapSonic(PPCore.getInstance().getConfig().targetServer, appId)) {
            List<Leaderboard.FamilyBoard> families = score.getBoard().getFamilies();

            if (families != null) {
                for (Leaderboard.FamilyBoard board : families) {
                    secions.add(new FamilySectionItem(board, boardSrl));
                }
            }

        } else {
            ScoreBoardEvent event = score.getBoard().getEvents().get(0);
           
            for (ScoreBoardEventPeriod period : event.getPeriod()) {
                secions.add(new PerioidSectionItem(period));
            }
        }

        return secions;
    }

    /**
     * The weight of 1 gives every tab an equal share of the bar's width. The text stays on one
     * line and is cut with an ellipsis. setTextSize is called after setTextAppearance, so the
     * explicit size overrides the one in the style.
     */
    private Button createSectionBtn(View.OnClickListener listener, final SectionItem item, int bgId) {

        Button btn = new Button(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        btn.setLayoutParams(layoutParams);
        btn.setText(item.getTitle());
        btn.setTextAppearance(getApplicationContext(), R.style.pp_leaderboard_period_btn_text);
        btn.setEllipsize(TextUtils.TruncateAt.END);
        btn.setSingleLine(true);
        btn.setTag(item.getTag());
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getApplicationContext().getResources().getDimensionPixelSize(R.dimen.pp_btn_lb_period));

        btn.setBackgroundResource(bgId);
        if (item.isDefault()) {
            btn.setSelected(true);
        }
        btn.setOnClickListener(listener);
        return btn;
    }

    interface SectionItem {
        long getTag();

        String getTitle();

        boolean isDefault();
    }

    class FamilySectionItem implements SectionItem {

        Leaderboard.FamilyBoard board;
        long curBoardSrl;

        /**
         * curBoardSrl is copied at creation, so isDefault compares against the board that was
         * current when the tabs were built.
         */
        public FamilySectionItem(Leaderboard.FamilyBoard board, long curBoardSrl) {
            this.board = board;
            this.curBoardSrl = curBoardSrl;
        }

        @Override
        public long getTag() {
            return board.getBoardSrl();
        }

        @Override
        public String getTitle() {
            return board.getBoardName();
        }

        @Override
        public boolean isDefault() {
            return board.getBoardSrl() == curBoardSrl;
        }

    }

    class PerioidSectionItem implements SectionItem {

        ScoreBoardEventPeriod period;

        public PerioidSectionItem(ScoreBoardEventPeriod period) {
            this.period = period;
        }

        @Override
        public long getTag() {
            return period.getPeriodSrl();
        }

        @Override
        public String getTitle() {
            return getPeriodText(period.getPeriodName());
        }

        @Override
        public boolean isDefault() {
            return period.isDefault();
        }

    }

    /**
     * Looks up a string resource by a name built at runtime, so period name "week" looks up
     * pp_lb_period_week in this package.
     */
    private String getPeriodText(String period) {
        String genNum = "pp_lb_period_" + period;

        int resId = getResources().getIdentifier(genNum, "string", getApplicationContext().getPackageName());

        return getString(resId);
    }

    interface BtnSelectProcessor {
        void process(long tag);
    }

    /**
     * Both checks require a login. Anonymous means anonymousYn is Y, and email-auth means it is N,
     * so a signed-out user is neither.
     */
    private boolean isAnonyUser() {
        return PPCore.getInstance().isLoggedIn() && (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y);
    }

    private boolean isEmailAuthMember() {
        return PPCore.getInstance().isLoggedIn() && PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.N;
    }

    /**
     * Runs its body only on the first call. It shows the location button and starts in the default
     * county state when PPCore has an area name, or at 9999 when it has none. A tap on the button
     * opens the district picker.
     */
    private void setGeoInfo() {
        if (!isGeoInfoSet.getAndSet(true)) {
            selectedLocation.setVisibility(View.VISIBLE);
            areaName = PPCore.getInstance().getAreaName();

            if (areaName != null) {
                countySrl = countyCdDefault;
            } else {
                countySrl = 9999;
            }

            selectedLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSelectDistrictActivity();
                }
            });
        }
    }

    private void openSelectDistrictActivity() {
        Intent intent = new Intent(this, PPSelectDistrict.class);
        // The current countySrl is passed so the picker can start from the present choice, along
        // with the white-label flag.
        intent.putExtra("county_srl", countySrl);
        intent.putExtra("WHITELABEL", isWhiteLabel);
        startActivityForResult(intent, UIHelper.REQ_CODE_GET_DISTRICT_CODE);
    }

    /**
     * districtName is replaced for the default county (current position text) and for 0 (global
     * text). 9999 keeps the given name, and any other county appends the county name after a
     * space. The format wrapper is skipped only in the default state when PPCore has no area name.
     */
    private void setLocationBtnText(String districtName, String countryName) {       
        switch (countySrl) {
        case countyCdDefault:
            districtName = getString(R.string.pp_district_current_position_f, Utility.getAreaNameTxt(getResources()));
            break;
        case 0:
            districtName = getString(R.string.pp_district_global);
            break;
        case 9999:
            break;
        default:
            districtName += " "+countryName;
            break;
        }

        if(countySrl==countyCdDefault && PPCore.getInstance().getAreaName() == null){
            selectedLocation.setText(districtName);
        }else{
            selectedLocation.setText(getString(R.string.pp_leaderboardname_format, districtName));
        }
        
    }
}
