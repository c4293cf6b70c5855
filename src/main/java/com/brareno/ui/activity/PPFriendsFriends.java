/*
 * Shows the user's friend list and a recommended-friends list on one screen. reloadData sends one
 * composite GET that carries both first-page queries. Its success callback stores frnds and
 * recomms, and setFriendsList and setRecommFriends then rebuild the two adapters and attach "more"
 * listeners that page in further items. Data-set observers keep the section titles in step: the
 * friends title hides when its list is empty, and the recommended title shows recommFrndsTotal.
 * Tapping a friend opens PPFriendInfo, and isOpeningFriends blocks further taps until the next
 * onResume.
 */
package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.model.BasicMember;
import com.brareno.core.model.Friend;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.R;
import com.brareno.ui.internal.SnsLoginAdapter;
import com.brareno.ui.internal.SnsLoginHelper;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPCommonAdapter;
import com.brareno.ui.widget.PPCommonBaseItem;
import com.brareno.ui.widget.PPFriendItem;
import com.brareno.ui.widget.PPFriendRequestAdapter;
import com.brareno.ui.widget.PPFriendRequestItem;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 메인화면 -> 친구보기를 선택했을 때 나오는 화면.
 */
public class PPFriendsFriends extends PPTitleActivity {

    /** 원격서버에 friend요청과 recomm friend요청을 보냈을때 맵의 키값으로 사용되었다. */
    final String                 reqKeyFrnds   = "frnds";
    /**
     * onSuccess looks up each response with the same key it was sent under, so a key changed here
     * must match on both sides.
     */
    final String                 reqKeyRecomm  = "recomm";

    /** 친구 정보 화면이 중복으로 열리지 않도록 막는다. */
    AtomicBoolean                isOpeningFriends = new AtomicBoolean(false);

    /** 친구 추가버튼을 누르면 나오는 다이얼로그. */
    private int DIAG_FIND_FRIEND = 1;
    /**
     * The same adapter goes to the find-friend dialog and to SnsLoginHelper in onActivityResult,
     * so a login started from the dialog finishes against this instance.
     */
    private SnsLoginAdapter snsLoginAdapter = new SnsLoginAdapter();
    
    /** 친구목록 */
    PagingList<Friend>           frnds;

    /**
     * Its rows are PPFriendItem2 objects, which onItemClick casts back to PPFriendItem.
     */
    PPCommonAdapter<PPCommonBaseItem> friendAdapter;
    RoundedRectListView          frndsLv;

    /** 친구 추천목록 */
    PagingList<BasicMember>      recomms;

    PPFriendRequestAdapter       recommAdapter;
    RoundedRectListView          recommLv;

    /** 이미지를 받아오기전 친구목록에 임시로 넣어놓는 이미지.*/
    BitmapDrawable               loadingIcon;
    
    /** 이미지 받기에 실패했을때 사용하는 아이콘*/
    BitmapDrawable               defaultIcon;
    
    /** 추천 친구목록을 받아온 후 Total필드를 통해서 추천친구 목록의 갯수를 저장해 놓는다.*/
    long                         recommFrndsTotal = 0;

    @Override
    int getContentId() {
        return R.layout.pp_friends_friends;
    }

    @Override
    void init() {
        this.setTitle(getString(R.string.pp_friends));
        // Set at startup so the caller receives RESULT_OK even when the user just leaves the
        // screen.
        setResult(RESULT_OK);

        loadingIcon = Utility.getBitmapDrawable(R.drawable.pp_loading_icon_small, getResources());
        defaultIcon = Utility.getBitmapDrawable(R.drawable.pp_user_icon_small, getResources());

        findViewById(R.id.pp_findfriend).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(DIAG_FIND_FRIEND);
            }
        });

        recommAdapter = new PPFriendRequestAdapter(getApplicationContext()) {

            @Override
            public void onBtnSuccess(PPFriendRequestItem frndItem) {
                // The counter drops before the base handler runs, so any data-set change it causes
                // formats the title with the new total; for example, 5 recommended becomes 4 after
                // one successful request.
                --recommFrndsTotal;
                super.onBtnSuccess(frndItem);
            }
        };

        recommLv = (RoundedRectListView) findViewById(R.id.pp_recommendedfriendlist);
        recommLv.setAdapter(recommAdapter);
        recommAdapter.setListViewHeightAutoChange(recommLv);
        recommAdapter.addEmptyGoneView(findViewById(R.id.pp_friends_friends_recommended_friends));

        recommAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // The plural pattern is chosen from the total and set first. applyFormatArg then
                // works on the text already in the view to insert the number, so these two calls
                // must stay in this order.
                String strRecommFriendsCount = getApplicationContext().getResources().getQuantityString(
                    R.plurals.pp_recommended_friends, Utility.getPPQuantity(recommFrndsTotal));
                TextView title = (TextView) findViewById(R.id.pp_friends_friends_recommended_friends);
                title.setText(strRecommFriendsCount);
                Utility.applyFormatArg((TextView) findViewById(R.id.pp_friends_friends_recommended_friends), recommFrndsTotal);
            }

        });

        frndsLv = (RoundedRectListView) findViewById(R.id.pp_friendlist);

        friendAdapter = new PPCommonAdapter<PPCommonBaseItem>(this.getApplicationContext(), R.layout.pp_row_friend_common) {
            @Override
            protected void setItemContent(int position, View view, PPCommonBaseItem item) {
                super.setItemContent(position, view, item);
                ImageView imgView = (ImageView) view.findViewById(R.id.pp_friend_image);
                // After the base content is filled in, every row is given the offline status
                // image.
                imgView.setImageResource(R.drawable.pp_list_row_friend_offline);
            }
        };
        frndsLv.setAdapter(friendAdapter);
        friendAdapter.setListViewHeightAutoChange(frndsLv);

        frndsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View adapView, int position, long longpos) {
                
                // getAndSet lets only the first of several quick taps through. onResume clears the
                // flag when the user returns, which allows the next tap.
                if (isOpeningFriends.getAndSet(true) == false) {
                    
                    PPFriendItem adapItem = (PPFriendItem) frndsLv.getAdapter().getItem(position);
                    Intent intent = new Intent(getApplicationContext(), PPFriendInfo.class);
    
                    intent.putExtra("MEMBER_NAME", adapItem.getFrnd().getNickname());
                    intent.putExtra("MEMBER_ID", adapItem.getFrnd().getMemberId());
                    intent.putExtra("IS_FRIEND", true);
    
                    // The result comes back through onActivityResult, where SnsLoginHelper gets
                    // the first chance to handle it.
                    startActivityForResult(intent, UIHelper.REQ_CODE_NORM);
                }
            }
        });

        friendAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // The current-friends title is hidden whenever the friend adapter has no rows.
                boolean isEmpty = friendAdapter.isEmpty();
                ((TextView) findViewById(R.id.pp_friends_friends_curr_friends)).setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            }
        });

        // Starts the first load; the loading splash stays up until both lists arrive.
        reloadData();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SnsLoginHelper handles results from the SNS login flow. Only results it does not handle
        // go on to the base activity.
        if (!SnsLoginHelper.handleActivityResult(requestCode, resultCode, data, this, snsLoginAdapter)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    };
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // The only dialog built here is the find-friend dialog; any other id yields null.
        return id == DIAG_FIND_FRIEND ? UIHelper.findFriend(this, snsLoginAdapter) : null;
    }

    /**
     * 친구목록을 보여준다.
     */
    private void setFriendsList() {
        // frnds must already be set, which happens in onSuccess before this call.
        String message = getApplicationContext().getResources().getQuantityString(R.plurals.pp_user,
            Utility.getPPQuantity(frnds.getTotal()));
        TextView title = (TextView) findViewById(R.id.pp_friends_friends_curr_friends);
        title.setText(message);
        Utility.applyFormatArg((TextView) findViewById(R.id.pp_friends_friends_curr_friends), frnds.getTotal());

        // Clearing first keeps a reload from adding the same friends a second time.
        friendAdapter.clear();

        for (Friend frnd : frnds.getList()) {
            friendAdapter.add(new PPFriendItem2(frnd, loadingIcon, defaultIcon));
        }

        // The stored paging parameter is what the adapter later passes to onMore.
        friendAdapter.setPagingParam(frnds.nextPageParam());
        friendAdapter.setOnMoreListener(new OnMoreListener() {

            @Override
            public void onMore(PagingParam nextPageParam) {
                // PPCore call frnds api callback
                PPCore.getInstance().listFriends(friendAdapter.new MoreApiCallback<Friend>() {

                    @Override
                    public void addItem(List<Friend> pagingList) {

                        for (Friend frnd : pagingList) {
                            friendAdapter.add(new PPFriendItem2(frnd, loadingIcon, defaultIcon));
                        }
                    }

                }, nextPageParam);
            }
        });

        // A single notification after the whole batch runs the observer once, which updates the
        // title's visibility.
        friendAdapter.notifyDataSetChanged();
    }

    /**
     * 추천친구를 보여준다.
     */
    private void setRecommFriends() {
        recommAdapter.clear();

        // Recommended members go into the adapter as they are, without a wrapper item.
        for (BasicMember recommFrnd : recomms.getList()) {
            recommAdapter.add(recommFrnd);
        }
        recommAdapter.setPagingParam(recomms.nextPageParam());
        recommAdapter.setOnMoreListener(new OnMoreListener() {

            @Override
            public void onMore(PagingParam nextPageParam) {
                PPCore.getInstance().getRecommFriendList(recommAdapter.new MoreApiCallback<BasicMember>() {

                    @Override
                    public void addItem(List<BasicMember> pagingList) {
                        for (BasicMember recommFrnd : pagingList) {
                            recommAdapter.add(recommFrnd);
                        }
                    }

                }, "@all", nextPageParam);
            }
        });

        recommAdapter.notifyDataSetChanged();
    }

    @Override
    protected void reloadData() {
        showLoadingSplash();
        // Both requests ask for the first page, built from PagingParam(0L).
        Map<String, Object> param = new PagingParam(0L).toMap();

        CompositeUrlRequest reqItems = new CompositeUrlRequest(HttpMethod.GET);
        reqItems.addReqItem(new CompositeReqItem(reqKeyFrnds, RequestFactory.FRNDS, param));

        // The recommended-friends request also carries sns_cd set to "@all", the same value the
        // paging call uses.
        param.put("sns_cd", "@all");
        reqItems.addReqItem(new CompositeReqItem(reqKeyRecomm, RequestFactory.EXTERN_RECOMM_PP_FRIENDS, param));

        ApiCallbackAdapter<Map<String, CompositeRespItem>> apiCallback = new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {

            @Override
            public void onError(Throwable error) {
                // On failure the splash is not stopped here; the error screen takes over.
                gotoError(error);
            }

            @Override
            public void onSuccess(Map<String, CompositeRespItem> resMap) {

                CompositeRespItem respItem = resMap.get(reqKeyFrnds);
                // Each result object is cast to the list type that matches its request key.
                frnds = (PagingList<Friend>) respItem.getResultObject();
                setFriendsList();

                respItem = resMap.get(reqKeyRecomm);
                recomms = (PagingList<BasicMember>) respItem.getResultObject();
                // The total is stored before the adapter is filled, so the recommended title shows
                // the right count when its observer runs.
                recommFrndsTotal = recomms.getTotal();
                setRecommFriends();

                // The splash ends only after both lists are filled.
                stopLoadingSplash();
            }
        };

        PPCore.getInstance().executeCompositeReq(apiCallback, reqItems, null);
    }

    /**
     * Friend row whose bottom line shows the friend's most recent game title and last-access text.
     * When lastAccessStr is null, it returns null instead.
     */
    class PPFriendItem2 extends PPFriendItem {

        public PPFriendItem2(Friend frnd, BitmapDrawable loadingBitmap, BitmapDrawable loadErrorBitmap) {
            super(frnd, loadingBitmap, loadErrorBitmap);
        }
        
        @Override
        public CharSequence getBottomString(Context context) {
            return (lastAccessStr != null) ? 
                    context.getString(R.string.pp_lastplayed_with_game, frnd.getRecentAppTitle(), lastAccessStr) : null;
        }
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The OK result is set again as the screen is torn down.
        setResult(RESULT_OK);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the guard so a friend can be opened again after returning from PPFriendInfo.
        isOpeningFriends.set(false);
    }
    
}
