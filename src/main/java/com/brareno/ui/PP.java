package com.brareno.ui;

import android.app.Activity;

import com.brareno.core.ApiCallback;
import com.brareno.core.exception.PPException;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.Mission;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.AppProduct;
import com.brareno.core.model.District;
import com.brareno.core.model.Friend;
import com.brareno.core.model.GoogleIAPRequest;
import com.brareno.core.model.GoogleIAPResult;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.core.model.LeaderboardParam;
import com.brareno.core.model.Member;
import com.brareno.core.model.MemberAppInfo;
import com.brareno.core.model.Notice;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.Payment;
import com.brareno.core.model.PurchaseResultLog;
import com.brareno.core.model.Quest;
import com.brareno.core.model.QuestCompleteType;
import com.brareno.core.model.QuestGroup;
import com.brareno.core.model.QuestRepeatType;
import com.brareno.core.model.Ranker;
import com.brareno.core.model.ScorePostParam;
import com.brareno.core.model.ScorePostResult;
import com.brareno.core.model.Scores;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.Storage;
import com.brareno.core.model.ToastBannerType;
import com.brareno.core.model.VaAccount;
import com.brareno.core.model.VaChargeHistory;
import com.brareno.core.model.VaProduct;
import com.brareno.ui.activity.BrareNoMain;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Entry points of the library. Most requests take an ApiCallback, and PPDelegate, set through
 * setDelegate, declares a matching success and failure handler pair for them.
 */
public interface PP {

    /*
     * Request Code for Signup Activity
     */
    int DEFAULT_SIGNUP_REQ_CODE = 456;

    /*
     * Signup Fail Bundle Key
     */
    String SIGNUP_FAIL_BUNDLE_KEY_EXCEPTION = "exception";

    /*
     * Result code for disconnected purchase transaction.
     */
    int RESULT_CODE_DISCONNECTED_PURCHASE_TRANSACTION = 1123900;
    /*
     * Result code for Error for Mobile GameAuth.
     */
    int RESULT_CODE_ERR_MOBILE_GAMEAUTH = 1123901;

    /*
     * Toast Banner Types
     */
    int TOASTBANNER_TYPE_ACHIEVEMENT = 2;

    /*
     * Toast Banner - Display State
     */
    int TOASTBANNER_DISPLAY_STATE_SHOW = 0;
    /**
     * The display states are plain ints passed as the state argument of
     * updateToastBannerDisplayState, so nothing but these constants limits the value.
     */
    int TOASTBANNER_DISPLAY_STATE_POSTPONE = 1;


    /**
     * The outcome of autoLogin is reported through PPDelegate.onLogin or onLoginFail, and the
     * failure handler's autoLogin flag marks this path.
     */
    void autoLogin();

    /**
     * DEFAULT_SIGNUP_REQ_CODE (456) is the declared default for signupReqCode. A different code
     * must not clash with other request codes of the same activity, or the results cannot be told
     * apart.
     */
    void handleAutoLoginResult(final Activity activity, final AutoLoginResultHandler handler, final int signupReqCode);

    void setDelegate(PPDelegate delegate);

    PPDelegate getDelegate();


    void displaySDKVersion(final boolean enforce);

    void setLocation(String location);


    /**
     * Answers at once; there is no callback or delegate pair for it.
     */
    boolean isSnsConnected(final SnsService service);

    boolean listFriend(final PagingParam paging, final ApiCallback<PagingList<Friend>> apiCallback);

    /**
     * @see PPDelegate#onGetProduct(AppProduct)
     * @see PPDelegate#onGetProductFail(long, Throwable)
     */
    void getProduct(final long productId, ApiCallback<AppProduct> apiCallback);

    void setSessionExtraString(final String extra);

    void listProducts(final ApiCallback<List<AppProduct>> apiCallback);


    /**
     * similar to {@link #listProducts(ApiCallback)} except that only products of specified {@code category} are listed.
     */
    void listProductsByCategory(String category, ApiCallback<List<AppProduct>> apiCallback);

    void listAchievement(final ApiCallback<List<Achievement>> apiCallback);

    /**
     * The close event, PPDelegate.onClosePromotionBanner, carries no banner id, so the handler
     * cannot tell which banner closed.
     */
    boolean openPromotionBanner(final String bannerId, Activity activity);

    boolean openPromotionTextBanner(final String bannerId, Activity activity);

    void listPromotionBanners(final ApiCallback<List<AppBanner>> apiCallback);

    /**
     * Unlike listFriend, the callback comes first and the paging parameter second.
     */
    void listMissions(final ApiCallback<PagingList<Mission>> apiCallback, final PagingParam param);

    /**
     * On success, onUnregisterDevice receives a boolean result, not the device.
     */
    boolean unregisterDevice(final ApiCallback<Boolean> apiCallback);

    boolean isLogin();

    boolean listQuestgroups(final ApiCallback<List<QuestGroup>> apiCallback);

    /**
     * @see PPDelegate#onListQuests(List)
     * @see PPDelegate#onListQuestsFail(Throwable)
     */
    boolean listQuests(Long groupId, QuestRepeatType repeatType, QuestCompleteType completeType, final ApiCallback<List<Quest>> apiCallback);


    /**
     * Both onGetQuest and onGetQuestFail receive questId, so several pending lookups can be
     * matched to their results.
     */
    boolean getQuest(long questId, final ApiCallback<Quest> apiCallback);


    /**
     * The delegate handlers echo questId, completeType and progressStep, but never jsonData.
     */
    boolean completeQuest(long questId, QuestCompleteType completeType, long progressStep, final String jsonData, final ApiCallback<Quest> apiCallback);

    /**
     * The bulk form of completeQuest. Its handlers receive questIds back together with the
     * returned quest list.
     */
    boolean completeQuests(long[] questIds, QuestCompleteType completeType, long progressStep, final String jsonData, final ApiCallback<List<Quest>> apiCallback);

    boolean postAchievementStatus(final long achievementId, final Achievement.Status status, final ApiCallback<Achievement> apiCallback);

    /**
     * onPostToSnsFail receives the service but not the message, so a retry must keep the message
     * itself.
     */
    boolean postToSns(final SnsService service, final String message, final ApiCallback<SnsService> apiCallback);

    /**
     * Submit a score of user for given leaderboard which is specified by {@link ScorePostParam}.
     *
     * @param param an instance of {@link ScorePostParam}
     * @param apiCallback callback for this request
     */
    boolean submitScore(final ScorePostParam param, final ApiCallback<ScorePostResult> apiCallback);

    /**
     * lists the leaderboard menus of the given group.
     *
     * 리더보드가 속한 그룹이름을 지정함.
     */
    void listLeaderboard(final String groupName, final ApiCallback<List<LeaderboardMenu>> apiCallback);

    /**
     * @see #openLeaderboard(Activity, long)
     *
     * opens a leaderboard page with default menu.
     *
     * 실행할 리더보드 페이지를 기본 메뉴와 함께 실행한다.
     */
    void openLeaderboard(final Activity activity);

    /**
     * open a leaderboard page with specified menu.
     *
     * 실행할 리더보드 페이지를 전달된 메뉴와 함께 실행한다.
     */
     void openLeaderboard(final Activity activity, final long menuId);

    /**
     *
     * uses {@link PPDelegate#onListLeaderbodRankInGlobal(Scores)} to listen result.
     * when fails, calls {@link PPDelegate#onListLeaderbodRankInGlobalFail(LeaderboardParam, Throwable)}.
     */
    void listLeaderboardRankInGlobal(final LeaderboardParam param, final PagingParam pagingParam, final ApiCallback<Scores> apiCallback);


    /**
     *
     * uses {@link PPDelegate#onListLeaderbodRankInFriends(Scores)} to listen for the result.
     * when fails, calls {@link PPDelegate#onListLeaderbodRankInFriendsFail(LeaderboardParam, Throwable)}.
     */
    boolean listLeaderboardRankInFriends(final LeaderboardParam param, final PagingParam pagingParam, final ApiCallback<Scores> apiCallback);

    /**
     *
     * uses {@link PPDelegate#onListLeaderboardRankForMeInGlobal(LeaderboardParam, List)} to listen for the result.
     * when fails, calls {@link PPDelegate#onListLeaderboardRankForMeInGlobalFail(LeaderboardParam, Throwable)}.
     */
    boolean listLeaderboardRankForMeInGlobal(final LeaderboardParam param, final long preRank, final ApiCallback<List<Ranker>> apiCallback);

    /**
     *
     * uses {@link PPDelegate#onListLeaderboardRankForMeInFriends(LeaderboardParam, List)} to listen for the result.
     * when fails, calls {@link PPDelegate#onListLeaderboardRankForMeInFriendsFail(LeaderboardParam, Throwable)}.
     */
    boolean listLeaderboardRankForMeInFriends(final LeaderboardParam param, final long preRank, final ApiCallback<List<Ranker>> apiCallback);

    void openAchievement(final Activity activity);

    void openDashboard(final Activity activity);

    void openDashboard(final Activity activity, final BrareNoMain.TabId tabId);

    /**
     * The callback comes first here, the reverse of listFriend.
     */
    void listNotices(ApiCallback<PagingList<Notice>> apiCallback, final PagingParam pagingParam);

    void getNotice(ApiCallback<Notice> apiCallback, long noticeId);


    /**
     * onSearchMembersFail echoes query, option, countryId and offset, but not limit.
     */
    boolean searchMembers(final String queryStr, final Friend.SearchMembersOption option, long countryId, long offset, long limit, final ApiCallback<PagingList<MemberInfo>> apiCallback);

    boolean listMembers(final long[] memberIds, final ApiCallback<List<MemberInfo>> apiCallback);

    /**
     * The callback comes first. The success and failure handlers receive transactionId, and the
     * success handler also receives a Boolean; hash is not echoed.
     */
    boolean completeTransaction(final ApiCallback<Boolean> apiCallback, String transactionId, String hash);

    /**
     * The callback comes first; both handlers are keyed by transactionId.
     */
    boolean getTransaction(final ApiCallback<Payment> apiCallback, String transactionId);

    boolean listTransactions(final ApiCallback<List<Payment>> apiCallback);

    boolean listIncompleteTransactions(final ApiCallback<List<Payment>> apiCallback);

    /**
     * onSaveValueToStorage receives only the type and key, while onSaveValueToStorageFail also
     * gets the value that was not stored.
     */
    boolean saveValueToStorage(Storage.StorageType storageType, final String key, final String value, final ApiCallback<Boolean> apiCallback);

    /**
     * Every handler echoes storageType, appId and key, so concurrent reads can be matched to their
     * results.
     */
    boolean getValueFromStorage(Storage.StorageType storageType, long appId, final String key, final ApiCallback<Storage> apiCallback);

    /**
     * The success handler receives only the key list; only the failure handler gets storageType.
     */
    boolean listKeysFromStorage(Storage.StorageType storageType, final ApiCallback<List<String>> apiCallback);

    /**
     * Returns at once as a Member, unlike listMembers and searchMembers, which deliver MemberInfo
     * through callbacks.
     */
    Member getMemberInfo();

    /**
     * shows toast banners of the given types.
     */
     void showToastBanner(final EnumSet<ToastBannerType> orderedTypes);

    void setMopAppId(final String appId);

    /**
     * The callback comes first, and the price is passed as a String.
     */
    void registerProductOfTstore(ApiCallback<AppProduct> apiCallback, String productId, String packageName, String price, String description);

    /**
     * This is the only method here that reports failure by throwing the checked PPException
     * instead of through a callback.
     */
    GoogleIAPResult registerProductOfGooglePlayMarket(final String productId, final String packageName) throws PPException;

    /**
     * onConsumeProductFail receives only productLogId, not productId.
     */
    boolean consumeProduct(final long productId, final long productLogId, final ApiCallback<PurchaseResultLog> apiCallback);


    /**
     * Pass a TOASTBANNER_TYPE_ constant as type and a TOASTBANNER_DISPLAY_STATE_ constant as
     * state; as plain ints, other values still compile.
     */
    void updateToastBannerDisplayState(final int type, final int state);

    /*
     * methods below are GameCurrency
     */
    boolean openPurchaseGameCurrencyProduct(final Activity activity, final long productId, final int requestCode);

    boolean openPurchaseProduct(final Activity activity, final long productId, final String payload, final int requestCode);

    String getGeneratedTransactionID();

    String getGoogleIAPRequestInfoForProduct(final long productId, final String developerPayload, final ApiCallback<GoogleIAPRequest> apiCallback);

    String getGoogleIAPRequestInfoForGameCurrencyProduct(final long productId, final long quantity, final ApiCallback<GoogleIAPRequest> apiCallback);

    /**
     * The result is a map from String keys to lists of purchase logs.
     */
    boolean listInventoryItems(final ApiCallback<Map<String, List<PurchaseResultLog>>> apiCallback);

    /*
     * Get MemberAppInfo
     */
    boolean getMemberAppInfo(final ApiCallback<MemberAppInfo> apiCallback);

    void listArea(final long parentId, final ApiCallback<List<District>> apiCallback);

    void openSignUp(final Activity activity, final int requestCode);

    /**
     * The callback comes first; vaCategoryId is the only numeric argument.
     */
    void registerGameCurrencyProductOfTstore(ApiCallback<VaProduct> apiCallback, String productCode, String title, String price, String description, long vaCategoryId);


    // below are Virtual Account interfaces
    boolean listAccounts(final ApiCallback<List<VaAccount>> apiCallback);

    /**
     * onDeductAccountFail echoes every argument, so a failed deduction can be retried from the
     * handler's values alone.
     */
    boolean deductAccount(long accountId, final long categoryId, final long amount, final long itemId, final String itemDescr, final ApiCallback<VaAccount> apiCallback);


    /**
     * onListGameCurrencyProductTransactionsFail receives no productId, so the caller must track
     * which product failed.
     */
    boolean listGameCurrencyProductTransactions(final long productId, final PagingParam pagingParam, final ApiCallback<PagingList<VaChargeHistory>> apiCallback);

    void getGameCurrencyProduct(long productId, ApiCallback<VaProduct> apiCallback);

    void listGameCurrencyProducts(final ApiCallback<List<VaProduct>> apiCallback);

    /**
     * similar to {@link #listGameCurrencyProducts(ApiCallback)} except that list products with specified {@code category}.
     */
    void listGameCurrencyProductsByCategory(String category, ApiCallback<List<VaProduct>> apiCallback);

    /**
     * Here price is a long and quantity an int. The failure handler echoes productId, price,
     * quantity and developerPayload.
     */
    String purchaseProductsSingleId(final long productId, final long price, final int quantity, final String developerPayload, final ApiCallback<List<PurchaseResultLog>> apiCallback);

    String purchaseProductsMultiId(final long productId, final long[] points, final String productName, final ApiCallback<List<PurchaseResultLog>> apiCallback);

    /**
     * The callback comes first. onPurchaseGameCurrencyProduct reports productId, transactionId and
     * quantity rather than a VaProduct.
     */
    String purchaseGameCurrencyProduct(final ApiCallback<VaProduct> apiCallback, long accountId, long productId);

    // background image support

    enum BgTileMode {
        Tile,
        Stretch
    }

    /**
     * sets the background image asset and its tile mode.
     */
    void setBgImage(final String bgImageAssetPath, final BgTileMode tileMode);

    /**
     * returns the asset path of the background image.
     */
    String getBgImageAssetPath();

    /**
     * returns the tile mode of the background image.
     */
    BgTileMode getBgImageTileMode();

}
