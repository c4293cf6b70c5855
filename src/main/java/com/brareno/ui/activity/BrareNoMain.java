/*
 * Hosts a four-tab dashboard (Game, Me, Friend, PP) as a TabActivity: onCreate fixes the screen
 * orientation, fills the top status bar, builds the tabs and then registers a badge broadcast
 * receiver through loadData. The receiver lives from onCreate or onRestart until onStop or finish.
 * Each badge broadcast, including the one sent on every tab change, triggers a composite GET whose
 * friend and message counts are summed onto the Friend tab's badge. The selected tab is kept in
 * currTabId and saved under "DASHBOARD_TAPID", so either the launching intent or restored state
 * can choose the starting tab.
 */
package com.brareno.ui.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.PPTabWidget;

import java.util.Map;

public class BrareNoMain extends TabActivity {

    /**
     * Constant names double as tab tags: addTabSpec tags each tab with toString() and the change
     * listener maps tags back with valueOf.
     */
    public enum TabId {Game, Me, Friend, PP}

    private PPTabWidget mTabWidget;
    /**
     * Last badge total, kept so a Friend indicator built later starts with the current count.
     */
    private int cntFriendBadge = 0;

    BadgeReceiver mReceiver;
    IntentFilter mFilter;

    /**
     * Tab to select on start and to save in onSaveInstanceState; it is set from intent extras or
     * saved state and updated on every tab change.
     */
    TabId currTabId = null;

    @Override
    public void finish() {
        // Unregistering before super.finish stops broadcasts from reaching getBadgeData while the
        // activity finishes; if onStop already cleared mReceiver, unregReceiver does nothing.
        unregReceiver();
        UIHelper.unregisterPPMain(this);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child activity returning RESULT_CODE_FINISH sends the user straight back to the game
        // instead of going through normal result handling.
        if (resultCode == UIHelper.RESULT_CODE_FINISH) {
            UIHelper.exitToGame(BrareNoMain.this);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The orientation reported to super is replaced with the one UIHelper has configured, so
        // super receives the configured value rather than the device's.
        int modifiedOrientation = UIHelper.getScreenOrientation(BrareNoMain.this);
        if (newConfig.orientation != modifiedOrientation) {
            newConfig.orientation = modifiedOrientation;
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 화면 회전 설정.
        int orientationSetting = UIHelper.getScreenOrientation(this);
        // Orientation is set first, before the layout is inflated and the tabs are built.
        UIHelper.doRotateScreen(this, orientationSetting);

        setContentView(R.layout.pmangplusmain);
        UIHelper.registerPPMain(this);

        // setUserData looks up status bar views, so it must come after setContentView; initWidget
        // takes savedInstanceState to restore the selected tab.
        setUserData();
        initWidget(savedInstanceState);

        // Registers the badge receiver, which also fetches the count right away.
        loadData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // meta 정보 갱신
        setUserData();
        loadData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This is the same key initWidget reads back, and initWidget checks saved state after the
        // intent, so the saved tab wins after recreation.
        outState.putSerializable("DASHBOARD_TAPID", currTabId);
    }

    @Override
    protected void onStop() {
        // Together with registration in onCreate and onRestart, this limits badge updates to the
        // span between start and stop.
        unregReceiver();
        super.onStop();
    }

    protected void setBadgeCount(int cnt) {
        cntFriendBadge = cnt;
        // mTabWidget is the Friend tab's indicator, so the count appears on that tab.
        mTabWidget.setCount(cntFriendBadge);
    }

    /**
     * Batches two GETs into one composite request keyed "cnt_friend" and "cnt_message", so the
     * callback reads both results from a single map.
     */
    private void getBadgeData() {
        CompositeUrlRequest creq = new CompositeUrlRequest(HttpMethod.GET);

        // Only the list's total is read from this result, not its items.
        creq.addReqItem(new CompositeReqItem("cnt_friend", RequestFactory.FRND_REQUEST_LIST, new PagingParam(0L, 0L).toMap()));
        creq.addReqItem(new CompositeReqItem("cnt_message", RequestFactory.MSG_COUNT, Util.newMap("friend_id", "@all")));
        PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {
            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onSuccess(Map<String, CompositeRespItem> result) {
                // The friend total is a long narrowed to int, and the message count arrives as an
                // Integer; for example, a total of 3 and a count of 5 give a badge of 8.
                int cnt_friend = (int) ((PagingList) result.get("cnt_friend").getResultObject()).getTotal();
                int cnt_message = (Integer) result.get("cnt_message").getResultObject();
                cnt_friend += cnt_message;

                setBadgeCount(cnt_friend);
            }
        }, creq, null);
    }

    private void addTabSpec(Context ctx, TabHost tabHost, TabId tabId, int drawableId, Class<?> targetClass) {
        View tabUI;
        // Only the Friend tab gets a PPTabWidget, which can show a count; the new widget replaces
        // mTabWidget so later setBadgeCount calls reach the indicator actually on screen.
        if (tabId == TabId.Friend) {
            mTabWidget = new PPTabWidget(ctx);
            mTabWidget.setImage(getResources().getDrawable(drawableId));
            mTabWidget.setCount(cntFriendBadge);
            tabUI = mTabWidget;
        } else {
            ImageView im = new ImageView(ctx);
            // The other tabs use a plain image stretched with FIT_XY.
            im.setScaleType(ImageView.ScaleType.FIT_XY);
            im.setImageDrawable(getResources().getDrawable(drawableId));
            tabUI = im;
        }
        Intent it = new Intent(ctx, targetClass);
        // The tag is the enum name, which matches setCurrentTabByTag and TabId.valueOf in the
        // change listener.
        tabHost.addTab(tabHost.newTabSpec(tabId.toString()).setIndicator(tabUI).setContent(it));
    }

    private void initWidget(Bundle savedInstanceState) {
        Context ctx = getApplicationContext();
        TabHost tabHost = getTabHost();

        // This gives mTabWidget a value before any tab exists; the Friend tab's addTabSpec call
        // replaces it.
        mTabWidget = new PPTabWidget(ctx);

        // pp main game tab
        addTabSpec(ctx, tabHost, TabId.Game, R.drawable.pp_tab_btn_game, PPMainGame.class);

        // pp main me tab
        addTabSpec(ctx, tabHost, TabId.Me, R.drawable.pp_tab_btn_me, PPMainMe.class);

        // pp main friend tab
        addTabSpec(ctx, tabHost, TabId.Friend, R.drawable.pp_tab_btn_friend, PPMainFriend.class);

        // pp main pp tab
        // 올림픽 버전에서는 ET 탭으로 바꿈.
        if (Util.isOlympicEdition(PPCore.getInstance().getConfig().targetServer,
                PPCore.getInstance().getConfig().appId)) {
            // The Olympic edition, decided from the configured server and app id, puts PPMainEtc
            // in the PP slot with its own icon and restyles the status bar; the tag stays PP
            // either way.
            addTabSpec(ctx, tabHost, TabId.PP, R.drawable.pp_tab_btn_etc, PPMainEtc.class);
            // 올림픽 버전에만 상태 바 텀 변경.
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.pp_statusbar);
            UIHelper.setStatusBarForOlympic(rl);
        } else {
            addTabSpec(ctx, tabHost, TabId.PP, R.drawable.pp_tab_btn_pp, PPMainPP.class);
        }

        // Intent extras pick the starting tab first; saved state is checked second and overrides
        // them after recreation.
        if (getIntent() != null && getIntent().getExtras() != null)
            currTabId = (TabId) getIntent().getExtras().getSerializable("DASHBOARD_TAPID");
        if (savedInstanceState != null)
            currTabId = (TabId) savedInstanceState.getSerializable("DASHBOARD_TAPID");
        // The lookup is by tag, so the value must be one of the four enum names.
        tabHost.setCurrentTabByTag(currTabId.toString());
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                try {
                    // Any tag that is not an enum name falls back to Game.
                    currTabId = TabId.valueOf(tabId);
                } catch (Exception ex) {
                    currTabId = TabId.Game;
                }

                // Each tab switch broadcasts a badge update, so BadgeReceiver refetches the count
                // while it is registered.
                Intent it = new Intent("com.brareno.bc.badge.update");
                getApplicationContext().sendBroadcast(it);
            }
        });
    }

    private void loadData() {
        regReceiver();
    }

    class BadgeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared case-insensitively with the one in regReceiver's filter.
            if (intent.getAction().toString().equalsIgnoreCase("com.brareno.bc.badge.update")) {
                getBadgeData();
            }
        }
    }

    private void regReceiver() {
        // Any existing receiver is dropped first, so repeated calls from onCreate and onRestart do
        // not stack receivers.
        if (mReceiver != null)
            unregReceiver();

        mReceiver = new BadgeReceiver();
        mFilter = new IntentFilter("com.brareno.bc.badge.update");
        registerReceiver(mReceiver, mFilter);

        // The count is fetched now instead of waiting for the first broadcast.
        getBadgeData();
    }

    private void setUserData() {
        // top status - user name
        TextView textViewTopStatus = (TextView) findViewById(R.id.pp_top_status_text);
        // Errors from the name lookup are swallowed and leave the text unchanged.
        if(textViewTopStatus != null){
          try{
              textViewTopStatus.setText(UIHelper.getUserName(getApplicationContext()));
          }catch(Exception e){
        	  
          }
        }

        // top status - close
        ImageButton imageButtonTopStatusClose = (ImageButton) findViewById(R.id.pp_topstatus_close);
        // The close button uses the same exit to the game as RESULT_CODE_FINISH.
        imageButtonTopStatusClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UIHelper.exitToGame(BrareNoMain.this);
            }
        });
    }

    private void unregReceiver() {
        if (mReceiver != null) {
            try {
                // Android throws when the receiver is not registered; the error is logged and
                // mReceiver is still cleared, so the next regReceiver starts fresh.
                unregisterReceiver(mReceiver);
            } catch (Exception ex) {
                Log.w("pplus", "receiver unregister failed", ex);
            }
            mReceiver = null;
        }
    }
}
