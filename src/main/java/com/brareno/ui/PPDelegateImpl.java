/*
 * Turns SDK server callbacks into top-of-screen toast banners; only login, score posting, SNS
 * posting and achievement status produce output, and every other callback is empty. Each banner
 * goes through showToast, which inflates the notice layout, fills in text, logo and image, wraps
 * it with padding and gets a toast from initToast. It then shows the toast, or, for score toasts,
 * only updates the text. Achievement banners may be queued at queue index 2 instead. A chained
 * toast's finish listener calls pollAndShowToast, which shows the next queued entry as chained
 * again, so the queue drains one toast at a time. The scoreToast field is reused across calls,
 * while the toast field is replaced on every non-score banner.
 */
package com.brareno.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.Mission;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.AppProduct;
import com.brareno.core.model.District;
import com.brareno.core.model.Friend;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.core.model.LeaderboardParam;
import com.brareno.core.model.Member;
import com.brareno.core.model.MemberAppInfo;
import com.brareno.core.model.Notice;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.Payment;
import com.brareno.core.model.PurchaseResultLog;
import com.brareno.core.model.Quest;
import com.brareno.core.model.QuestCompleteType;
import com.brareno.core.model.QuestGroup;
import com.brareno.core.model.Ranker;
import com.brareno.core.model.ScorePostResult;
import com.brareno.core.model.Scores;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.Storage;
import com.brareno.core.model.ToastBannerType;
import com.brareno.core.model.VaAccount;
import com.brareno.core.model.VaChargeHistory;
import com.brareno.core.model.VaProduct;
import com.brareno.ui.internal.ExtendedToast;
import com.brareno.ui.internal.ExtendedToastInfo;
import com.brareno.ui.internal.ExtendedToastQueueHelper;
import com.brareno.ui.internal.UIHelper;

import java.util.List;
import java.util.Map;

/**
 * The class implement PPDelegate to show the collaboration between PPUI and server request.
 * For each response from brareno server, there are certain response handling.
 * Most of the responses have no handling and are left blank.
 *
 */
public class PPDelegateImpl implements PPDelegate {
    /**
     * Created once on the first score banner and reused after that. The score path changes its
     * view and text through setText rather than calling show, so repeated score posts update one
     * toast instead of stacking new ones.
     */
    private ExtendedToast scoreToast;
    /**
     * Holds the most recent non-score toast. Each non-score banner overwrites it with a new
     * instance, so earlier toasts are no longer reachable through this field.
     */
    private ExtendedToast toast;

    /*
     * Initialize the toast message for both of welcome banner and score posting message.
     * 
     * 모든 토스트 메시지를 초기화 하는 부분
     * @param context - android.content.Context
     * @param scoreToast - if true, reuse the single score toast
     * @param isChained - if true, show the next queued toast when this one finishes
     * @return - ExtendedToast
     */
    private ExtendedToast initToast(Context context, boolean scoreToast, final boolean isChained) {
        ExtendedToast toast;
        if (scoreToast) {
            // Lazy creation means gravity and duration are set only once; later score banners skip
            // this block and reuse the same instance with its settings.
            if (this.scoreToast == null) {
                this.scoreToast = new ExtendedToast(context);
                this.scoreToast.setGravity(Gravity.TOP, 0, 0);
                this.scoreToast.setDuration(Toast.LENGTH_SHORT);
            }
            toast = this.scoreToast;
        } else {
            // A fresh toast is built for every non-score banner, so the listener below captures
            // this call's isChained value rather than one from an earlier banner.
            this.toast = new ExtendedToast(context);
            this.toast.setGravity(Gravity.TOP, 0, 0);
            this.toast.setDuration(Toast.LENGTH_SHORT);
            this.toast.setOnToastListener(new ExtendedToast.OnToastListener() {
                
                @Override
                public void onFinishToast() {
                    // Only chained toasts pull the next entry from queue index 2 when they finish.
                    // A toast shown with isChained false ends without touching the queue, so it
                    // does not start draining queued banners.
                    if (isChained) {
                        PPDelegateImpl.this.pollAndShowToast(2);
                    }
                }
            });
            toast = this.toast;
        }  

        return toast;
    }

    /*
     * queuing the message - push the message to queue
     * 
     * 전달된 토스트 메시지를 큐에 저장한다.
     * @param type - banner queue index
     * @param info - message and showLogo 
     */
    private void queuingToastMessage(int type, ExtendedToastInfo info) {
        // Delegates to the shared helper singleton, so queued entries outlive this delegate's
        // fields. The type argument selects the queue, and this class only ever passes 2.
        ExtendedToastQueueHelper.getInstance().queuingToastMessage(type, info);
    }
    
    /*
     * showing the message
     * 
     * 전달된 토스트 메시지를 보여준다.
     * @param info - message and showLogo 
     */
    private void showToast(ExtendedToastInfo info) {
        // Plain banner: a new, non-score toast whose finish does not poll the queue.
        showToast(info, false, false);
    }
    
    /*
     * showing the message
     * 
     * 전달된 토스트 메시지를 보여준다.
     * @param info - message and showLogo 
     * @param scoreToast - boolean
     */
    private void showToast(ExtendedToastInfo info, boolean scoreToast) {
        // Used by the score path with scoreToast set to true; chaining stays off.
        showToast(info, scoreToast, false);
    }

    /*
     * showing the message
     * 
     * 전달된 토스트 메시지를 보여준다.
     *  
     * @param info - message and showLogo 
     * @param isScoreToast - boolean
     * @param isChained - boolean
     * 
     */
    private void showToast(ExtendedToastInfo info, boolean isScoreToast, final boolean isChained) {
        // Every resource, string and inflation in this method comes from the context held by the
        // PPCore singleton, so that context must be set before any banner is shown.
        final Context ctx = PPCore.getInstance().getCtx(); 
        
        // With a null parent, the root layout parameters in the XML are not applied. The wrapper
        // LinearLayout below supplies full width and wrapped height instead.
        View view = LayoutInflater.from(ctx).inflate(R.layout.pp_noti_welcome, null);
        final TextView txtView = (TextView) view.findViewById(R.id.pp_noti_welcome_text);
        txtView.setText(info.msg);
        // GONE, unlike INVISIBLE, removes the logo's space, so the text shifts over when showLogo
        // is false.
        view.findViewById(R.id.pp_noti_welcome_logo).setVisibility(info.showLogo ? View.VISIBLE : View.GONE);
        final ImageView profile = (ImageView) view.findViewById(R.id.pp_noti_welcome_img);
        // imgRes is drawn at once as the picture. When imgUrl is set, onLoad later replaces it
        // with the downloaded bitmap.
        profile.setImageDrawable(ctx.getResources().getDrawable(info.imgRes));
        
        // The toast is fetched before setView, so for a score banner the reused toast gets this
        // newly inflated view on each call.
        final ExtendedToast toast = initToast(ctx, isScoreToast, isChained);
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        
        // 토스트의 padding 삽입
        int padding = PPCore.getInstance().getCtx().getResources().getDimensionPixelSize(R.dimen.pp_noti_side_padding);
        // Side padding is applied to the left and right and a separate dimension to the top; the
        // bottom stays 0.
        layout.setPadding(padding,
                PPCore.getInstance().getCtx().getResources().getDimensionPixelSize(R.dimen.pp_noti_top_padding),
                padding, 0);
        
        // inflater를 이용해서 읽어온 뷰를 토스트에 set 한다. 
        toast.setView(layout);
        // With an image URL, showing waits until onLoad delivers the bitmap, so the toast appears
        // with the picture already set. For the score toast, the message is pushed to the reused
        // toast at that point instead.
        if (info.imgUrl != null) {
            ImageGetter.getImage(new ImageCallbackAdapter() {
                @Override
                public void onLoad(Bitmap image) {
                    profile.setImageBitmap(image);
                    if (!isScoreToast) {
                        toast.show();
                    } else {
                        // 해당 toast에 메시지만 업데이트 한다. 
                        toast.setText(txtView, info.msg);
                    }
                }
            }, info.imgUrl, true);
        } else {
            // Without a URL the banner appears immediately, using the imgRes drawable as its
            // picture.
            if (!isScoreToast) {
                toast.show();
            } else {
                toast.setText(txtView, info.msg);
            }
        }
    }
    
    /*
     * 현재는 로그인, 도전과제, 스코어, SNS 포스팅 결과에 토스트 화면을 보여주는 구성으로 개발이 되어 있다. 
     */

    @Override
    public void onClosePromotionBanner() {
    }

    @Override
    public void onLogin(Member member) {
        // Both branches build the same login message with the nickname and profile URL. The only
        // difference is showLogo: false hides the logo on the Olympic edition for the configured
        // server and app id, and true shows it otherwise.
        if (Util.isOlympicEdition(PPCore.getInstance().getConfig().targetServer, PPCore.getInstance().getConfig().appId)) {
            showToast(new ExtendedToastInfo(R.drawable.pp_user_icon_small, PPCore.getInstance().getCtx()
                    .getString(R.string.pp_login_success, member.getNickname()), member
                    .getProfileImgUrl(), false));
        } else {
            showToast(new ExtendedToastInfo(R.drawable.pp_user_icon_small, PPCore.getInstance().getCtx()
                    .getString(R.string.pp_login_success, member.getNickname()), member
                    .getProfileImgUrl(), true));
        }
    }

    /**
     * Left empty: a failed login shows no banner. The same holds for the other failure callbacks
     * below.
     */
    @Override
    public void onLoginFail(boolean isRetriable, Throwable throwable) {
    }

    @Override
    public void onBrareNoAppear(UIType uiType) {
    }

    @Override
    public void onBrareNoDisappear(UIType uiType) {
    }

    /**
     * Show the toast message when posting score, if the score banner is enabled
     */
    @Override
    public void onSubmitScore(ScorePostResult result) {
        // Score banners appear only when the Score type is in UIHelper.showedToastBanner. The URL
        // is null, so the reused score toast gets its text immediately through the no-URL branch.
        if (UIHelper.showedToastBanner.contains(ToastBannerType.Score)) {
            showToast(new ExtendedToastInfo(R.drawable.pp_ic_rangking_list, PPCore.getInstance().getCtx().getResources()
                    .getString(R.string.pp_noti_score_post), null, false), true);
        }
    }

    /**
     * No banner for a failed score post; only onSubmitScore reports posting.
     */
    @Override
    public void onSubmitScoreFail(long gameId, Throwable throwable) {
    }

    @Override
    public void onGetNoticeFail(long id, Throwable throwable) {
    }

    @Override
    public void onListLeaderboardRankForMeInFriends(LeaderboardParam param, List<Ranker> rankers) {
    }

    @Override
    public void onListLeaderboardRankForMeInFriendsFail(LeaderboardParam param, Throwable throwable) {
    }

    @Override
    public void onListLeaderboardRankForMeInGlobal(LeaderboardParam param, List<Ranker> rankers) {
    }

    @Override
    public void onListLeaderboardRankForMeInGlobalFail(LeaderboardParam param, Throwable throwable) {
    }

    /**
     * Show post to sns with the authorization to posting message to sns. 
     * 
     * @param snsService select between FACEBOOK and TWITTER
     */
    @Override
    public void onPostToSns(SnsService snsService) {
        // Gated the same way as scores, using the Sns banner type.
        if (UIHelper.showedToastBanner.contains(ToastBannerType.Sns)) {
            // Only SnsService.TWT selects the Twitter label; any other service falls back to the
            // Facebook string.
            int namestr = snsService == SnsService.TWT ? R.string.pp_sns_twt : R.string.pp_sns_fb;
            String serviceName = PPCore.getInstance().getCtx().getResources().getString(namestr);
            // Shown as a plain banner, so its finish does not poll the queue.
            showToast(new ExtendedToastInfo(R.drawable.pp_ic_msg_list, PPCore.getInstance()
                    .getCtx().getString(R.string.pp_noti_sns_post_done, serviceName), null, false));
        }
    }

    @Override
    public void onPostToSnsFail(SnsService snsService, Throwable throwable) {
    }

    /** Show the toast message after achieving a requested achievement. */ 
    @Override
    public void onPostAchievementStatus(Achievement achievement) {
        // Runs only when the Achievement banner type is enabled; otherwise the status change is
        // dropped silently.
        if (UIHelper.showedToastBanner.contains(ToastBannerType.Achievement)) {
            int achvId = R.drawable.pp_locked_achivement_icon;
            String imgUrl = null;
            String msg = "";

            // Icon choice: if the achievement is not locked and has a null or empty URL, the list
            // icon is shown with no download. Every other case keeps the locked icon as a
            // placeholder and uses the achievement's URL, which may itself be null. Example:
            // UNLOCK with "" gives pp_ic_achievement_list and a null URL; LOCK with a URL shows
            // the locked icon until the image loads.
            if (achievement.getStatus() != Achievement.Status.LOCK && (achievement.getImgUrl() == null || achievement.getImgUrl().length() <= 0)) {
                achvId = R.drawable.pp_ic_achievement_list;
            } else {
                imgUrl = achievement.getImgUrl();
            }

            // Only DONE and UNLOCK fill in a message with the achievement title. Any other status
            // keeps the empty string, and the banner is still shown or queued with no text.
            if (achievement.getStatus() == Achievement.Status.DONE) {
                msg = PPCore.getInstance().getCtx().getResources().getString(R.string.pp_noti_achv_post_done, achievement.getTitle());
            } else if (achievement.getStatus() == Achievement.Status.UNLOCK) {
                msg = PPCore.getInstance().getCtx().getResources().getString(R.string.pp_noti_achv_post_unlock, achievement.getTitle());
            }
            
            // 0: show now, 1: queue for later, otherwise ignore
            switch (ExtendedToastQueueHelper.getInstance().getToastBannerDisplayState(2)) {
            case 0:
                // Shown directly as a non-chained banner, so its finish does not start draining
                // queue index 2.
                showToast(new ExtendedToastInfo(achvId, msg, imgUrl, false));
                break;

            case 1:
                // Stored for later; it appears only when pollAndShowToast(2) reaches it, for
                // example from the finish listener of a chained toast.
                queuingToastMessage(2, new ExtendedToastInfo(achvId, msg, imgUrl, false));
                break;

            default:
                break;
            }

            
        }

    }

    @Override
    public void onPostAchievementStatusFail(long achievementId, Throwable throwable) {
    }

    /**
     * Quest completion shows no banner; only achievements, login, score and SNS are surfaced.
     */
    @Override
    public void onCompleteQuest(long userId, QuestCompleteType completeType, long completeValue, Quest quest) {
    }

    @Override
    public void onCompleteQuestFail(long userId, QuestCompleteType completeType, long completeValue, Throwable throwable) {
    }

    @Override
    public void onCompleteQuests(long[] questIds, QuestCompleteType completeType, long completeValue, List<Quest> quests) {
    }

    @Override
    public void onCompleteQuestsFail(long[] questIds, QuestCompleteType completeType, long completeValue, Throwable throwable) {
    }

    @Override
    public void onCompleteTransaction(String transactionId, Boolean result) {
    }

    @Override
    public void onCompleteTransactionFail(String transactionId, Throwable throwable) {
    }

    /**
     * Billing and currency callbacks from here on do nothing in this delegate.
     */
    @Override
    public void onConsumeProduct(PurchaseResultLog billingProduct) {
    }

    @Override
    public void onConsumeProductFail(long transactionId, Throwable throwable) {
    }

    @Override
    public void onDeductAccount(VaAccount account) {
    }

    @Override
    public void onDeductAccountFail(long currency, long amount, long productId, long numOfProduct, String itemName, Throwable throwable) {
    }

    @Override
    public void onFailedAdultAuthentication(Throwable throwable) {
    }

    @Override
    public void onGetGameCurrencyProduct(VaProduct vaProduct) {
    }

    @Override
    public void onGetGameCurrencyProductFail(long productId, Throwable throwable) {
    }

    @Override
    public void onGetMemberAppInfo(MemberAppInfo memberInfo) {
    }

    @Override
    public void onGetMemberAppInfoFail(Throwable throwable) {
    }

    @Override
    public void onGetNotice(Notice notice) {
    }

    @Override
    public void onGetProduct(AppProduct appProduct) {
    }

    @Override
    public void onGetProductFail(long productId, Throwable throwable) {
    }

    @Override
    public void onGetQuest(long questId, Quest quest) {
    }

    @Override
    public void onGetQuestFail(long questId, Throwable throwable) {
    }

    @Override
    public void onGetTransaction(String transactionId, Payment payment) {
    }

    @Override
    public void onGetTransactionFail(String transactionId, Throwable throwable) {
    }

    @Override
    public void onGetValueFromStorage(Storage.StorageType storageType, long gameId, String key, String value) {
    }

    @Override
    public void onGetValueFromStorageFail(Storage.StorageType storageType, long gameId, String key, Throwable throwable) {
    }

    @Override
    public void onListAccounts(List<VaAccount> vaAccounts) {
    }

    @Override
    public void onListAccountsFail(Throwable throwable) {
    }

    @Override
    public void onListAchievement(List<Achievement> achievement) {
    }

    @Override
    public void onListAchievementFail(Throwable throwable) {
    }

    @Override
    public void onListArea(List<District> district) {
    }

    @Override
    public void onListAreaFail(Throwable throwable) {
    }

    @Override
    public void onListFriend(PagingList<Friend> friends) {
    }

    @Override
    public void onListFriendFail(Throwable throwable) {
    }

    @Override
    public void onListGameCurrencyProductTransactions(PagingList<VaChargeHistory> vaChargeHistories) {
    }

    @Override
    public void onListGameCurrencyProductTransactionsFail(Throwable throwable) {
    }

    @Override
    public void onListGameCurrencyProducts(List<VaProduct> vaProducts) {
    }

    @Override
    public void onListGameCurrencyProductsFail(Throwable throwable) {
    }

    @Override
    public void onListGameCurrencyProductsByCategory(String category, List<VaProduct> vaProducts) {
    }

    @Override
    public void onListGameCurrencyProductsByCategoryFail(String category, Throwable throwable) {
    }

    @Override
    public void onListIncompleteTransactions(List<Payment> payment) {
    }

    @Override
    public void onListIncompleteTransactionsFail(Throwable throwable) {
    }

    @Override
    public void onListInventoryItems(Map<String, List<PurchaseResultLog>> inventory) {
    }

    @Override
    public void onListInventoryItemsFail(Throwable throwable) {
    }

    @Override
    public void onListKeysFromStorage(List<String> keys) {
    }

    @Override
    public void onListKeysFromStorageFail(Storage.StorageType storageType, Throwable throwable) {
    }

    @Override
    public void onListLeaderbodRankInFriends(Scores scores) {
    }

    @Override
    public void onListLeaderbodRankInFriendsFail(LeaderboardParam param, Throwable throwable) {
    }

    @Override
    public void onListLeaderbodRankInGlobal(Scores scores) {
    }

    @Override
    public void onListLeaderbodRankInGlobalFail(LeaderboardParam param, Throwable throwable) {
    }

    @Override
    public void onListLeaderbord(List<LeaderboardMenu> leaderboardMenus) {
    }

    @Override
    public void onListLeaderbordFail(Throwable throwable) {
    }

    @Override
    public void onListMembers(List<MemberInfo> memberInfo) {
    }

    @Override
    public void onListMembersFail(long[] memberId, Throwable throwable) {
    }

    @Override
    public void onListMissions(PagingList<Mission> mission) {
    }

    @Override
    public void onListMissionsFail(Throwable throwable) {
    }

    @Override
    public void onListNotices(PagingList<Notice> pagingList) {
    }

    @Override
    public void onListNoticesFail(Throwable throwable) {
    }

    @Override
    public void onListProducts(List<AppProduct> products) {
    }

    @Override
    public void onListProductsByCategory(String category, List<AppProduct> products) {
    }

    @Override
    public void onListProductsByCategoryFail(String category, Throwable throwable) {
    }

    @Override
    public void onListProductsFail(Throwable throwable) {
    }

    @Override
    public void onListPromotionBanners(List<AppBanner> banners) {
    }

    @Override
    public void onListPromotionBannersFail(Throwable throwable) {
    }

    @Override
    public void onListQuestgroups(List<QuestGroup> questGroups) {
    }

    @Override
    public void onListQuestgroupsFail(Throwable throwable) {
    }

    @Override
    public void onListQuests(List<Quest> quests) {
    }

    @Override
    public void onListQuestsFail(Throwable throwable) {
    }

    @Override
    public void onListTransactions(List<Payment> payments) {
    }

    @Override
    public void onListTransactionsFail(Throwable throwable) {
    }

    /**
     * Logout shows no banner, and neither toast field is cleared here.
     */
    @Override
    public void onLogout() {
    }

    @Override
    public void onMemberInfoChanged(Member member) {
    }

    @Override
    public void onPurchaseGameCurrencyProduct(long productId, String itemId, long amount) {
    }

    @Override
    public void onPurchaseGameCurrencyProductFail(long productId, String itemId, long amount, Throwable throwable) {
    }

    @Override
    public void onPurchaseProductsMultiId(List<PurchaseResultLog> purchaseResultLogs) {
    }

    @Override
    public void onPurchaseProductsMultiIdFail(long currencyId, long[] productId, String itemName, Throwable throwable) {
    }

    @Override
    public void onPurchaseProductsSingleId(List<PurchaseResultLog> purchaseResultLogs) {
    }

    @Override
    public void onPurchaseProductsSingleIdFail(long currencyId, long productId, int numberOfProduct, String itemIds, String itemName, Throwable throwable) {
    }

    @Override
    public void onSaveValueToStorage(Storage.StorageType storageType, String key) {
    }

    @Override
    public void onSaveValueToStorageFail(Storage.StorageType storageType, String key, String value, Throwable throwable) {
    }

    @Override
    public void onSearchMembers(PagingList<MemberInfo> memberInfo) {
    }

    @Override
    public void onSearchMembersFail(String searchKey, Friend.SearchMembersOption option, long startIndex, long limit, Throwable throwable) {
    }

    @Override
    public void onSnsConnectStatusChanged(SnsService snsService, boolean connect) {
    }

    @Override
    public void onUnregisterDevice(boolean success) {
    }

    @Override
    public void onUnregisterDeviceFail(Throwable throwable) {
    }
    
    /**
     * Takes one entry from the given queue. A null result means the queue is empty, so nothing is
     * shown and the chain stops. Otherwise the entry is shown as a chained, non-score toast, so
     * when it finishes, its listener calls this method again with index 2. Example: with three
     * queued achievements, each finishing toast triggers the next until the poll returns null.
     */
    public void pollAndShowToast(int type) {
        ExtendedToastInfo toastInfo = ExtendedToastQueueHelper.getInstance().pollToast(type);
        
        if (toastInfo != null) {
            showToast(toastInfo, false, true);
        }
    }
}
