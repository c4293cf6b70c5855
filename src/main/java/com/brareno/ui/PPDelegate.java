package com.brareno.ui;

import com.brareno.core.PPStatusListener;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.Mission;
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
import com.brareno.core.model.VaAccount;
import com.brareno.core.model.VaChargeHistory;
import com.brareno.core.model.VaProduct;

import java.util.List;
import java.util.Map;

/**
 * receives the results of {@link PP} requests.
 */
public interface PPDelegate extends PPStatusListener {

    /**
     * Tells onBrareNoAppear and onBrareNoDisappear which page they refer to. A handler that
     * switches on it without a default branch ignores any value added later.
     */
    enum UIType {
        DASHBOARD,
        LEADERBOARD,
        ACHIEVEMENT,
        PAYMENT
    }

    /**
     * called when adult authentication fails
     */
    void onFailedAdultAuthentication(Throwable t);

    //////////////////////////////////////////////////////////////////////////
    // UI related delegate methods.

    /**
     * called when pmang plus sdk renders a page
     *
     * @param ui indicate which page is rendered
     */
    void onBrareNoAppear(final UIType ui);

    /**
     * called when pmang plus sdk finishes rendering a page and closes
     *
     * @param ui indicate which page is rendered
     */
    void onBrareNoDisappear(final UIType ui);



    //////////////////////////////////////////////////////////////////////////
    // functionality related

    // PP.autoLogin()
    /**
     * event handler for every successful login even auto login.
     *
     * @param member logged-in member
     */
    void onLogin(final Member member);

    /**
     * event handler for every login failure even auto login.
     */
    void onLoginFail(final boolean autoLogin, final Throwable error);

    // PP.postToSns(SnsService, String, ApiCallback<SnsService>)
    /**
     * event handler for successful request to post update to sns
     */
    void onPostToSns(final SnsService service);

    /**
     * event handler for failed request to post update to sns
     */
    void onPostToSnsFail(final SnsService service, final Throwable error);

    // PP.submitScore(ScorePostParam, ApiCallback<ScorePostResult>)
    /**
     * event handler for successfully submitted score
     */
    void onSubmitScore(final ScorePostResult result);

    /**
     * event handler for failure at score submission.
     */
    void onSubmitScoreFail(final long menuId, final Throwable error);

    // PP.listKeysFromStorage(Storage.StorageType, ApiCallback<List<String>>)
    /**
     * event handler for success to get key list from pmang storage
     */
    void onListKeysFromStorage(final List<String> keyList);

    /**
     * event handler for failure at key-list-getting request to pmang storage
     */
    void onListKeysFromStorageFail(Storage.StorageType storageType, final Throwable error);

    // PP.getValueFromStorage(Storage.StorageType, long, String, ApiCallback<Storage>)
    /**
     * event handler for success to get value from pmang storage
     */
    void onGetValueFromStorage(Storage.StorageType storageType, long appId, final String key, final String value);

    /**
     * event handler for failure at value-getting request to pmang storage
     */
    void onGetValueFromStorageFail(Storage.StorageType storageType, long appId, final String key, final Throwable error);

    // PP.saveValueToStorage(Storage.StorageType, String, String, ApiCallback<Boolean>)
    /**
     * event handler for success to set value to pmang storage
     */
    void onSaveValueToStorage(Storage.StorageType storageType, final String key);

    /**
     * event handler for failure at value-setting request to pmang storage
     */
    void onSaveValueToStorageFail(Storage.StorageType storageType, final String key, final String value, final Throwable error);

    // PP.unregisterDevice(ApiCallback<Boolean>)
    /**
     * event handler for success to unregister device from pmang server
     */
    void onUnregisterDevice(final boolean result);

    /**
     * event handler for failure at device-unregister request from pmang server
     */
    void onUnregisterDeviceFail(final Throwable error);

    // PP.listFriend(PagingParam, ApiCallback<PagingList<Friend>>)
    /**
     * event handler for success to get friend list from pmang server
     */
    void onListFriend(final PagingList<Friend> friendList);

    /**
     * event handler for failure at friend-listing request from pmang server
     */
    void onListFriendFail(final Throwable error);

    // PP.getProduct(long, ApiCallback<AppProduct>)
    /**
     * event handler for success to get product
     */
    void onGetProduct(final AppProduct product);

    /**
     * event handler for failure at product-getting request from pmang server
     */
    void onGetProductFail(long productId, final Throwable error);

    // PP.listProducts(ApiCallback<List<AppProduct>>)
    /**
     * event handler for success to get product list
     */
    void onListProducts(final List<AppProduct> products);

    /**
     * event handler for success to get product list
     */
    void onListProductsByCategory(String category, List<AppProduct> products);

    /**
     * event handler for failure at product-listing request from pmang server
     */
    void onListProductsFail(final Throwable error);

    /**
     * event handler for failure at product-listing request from pmang server
     */
    void onListProductsByCategoryFail(String category, final Throwable error);

    // PP.listAchievement(ApiCallback<List<Achievement>>)
    /**
     * event handler for success to get achievement list from pmang server
     */
    void onListAchievement(final List<Achievement> achievements);

    /**
     * event handler for failure at achievement getting request from pmang server
     */
    void onListAchievementFail(final Throwable error);

    // PP.listPromotionBanners(ApiCallback<List<AppBanner>>)
    /**
     * event handler for success to get banner list from pmang server
     */
    void onListPromotionBanners(final List<AppBanner> banners);

    /**
     * event handler for failure at banner-listing request from pmang server
     */
    void onListPromotionBannersFail(final Throwable error);

    /**
     * This handler takes no arguments, unlike the others here, and has no failure counterpart, so
     * it cannot say which banner opened by openPromotionBanner or openPromotionTextBanner was
     * closed.
     */
    void onClosePromotionBanner();

    // PP.listMissions(ApiCallback<PagingList<Mission>>, PagingParam)
    /**
     * event handler for success to get mission list from pmang server
     */
    void onListMissions(final PagingList<Mission> missions);

    /**
     * event handler for failure at mission-listing request from pmang server
     */
    void onListMissionsFail(final Throwable error);

    // PP.getQuest(long, ApiCallback<Quest>)
    /**
     * event handler for get quest success
     */
    void onGetQuest(final long questId, final Quest quest);

    /**
     * event handler for get quest fail
     */
    void onGetQuestFail(final long questId, final Throwable error);

    // PP.listQuests(Long, QuestRepeatType, QuestCompleteType, ApiCallback<List<Quest>>)
    /**
     * event handler for quest list successfully received
     */
    void onListQuests(final List<Quest> quests);

    /**
     * event handler for quest list request failed
     */
    void onListQuestsFail(final Throwable error);

    // PP.listQuestgroups(ApiCallback<List<QuestGroup>>)
    /**
     * event handler for quest-groups successfully received
     */
    void onListQuestgroups(final List<QuestGroup> questGroups);

    /**
     * event handler for quest-groups request failed
     */
    void onListQuestgroupsFail(final Throwable error);

    // PP.completeQuest(long, QuestCompleteType, long, String, ApiCallback<Quest>)
    /**
     * event handler for complete quest success
     */
    void onCompleteQuest(final long questId, final QuestCompleteType completeType, final long progressStep, final Quest quest);

    /**
     * event handler for complete quest fail
     */
    void onCompleteQuestFail(final long questId, final QuestCompleteType completeType, final long progressStep, final Throwable error);

    // PP.completeQuests(long[], QuestCompleteType, long, String, ApiCallback<List<Quest>>)
    /**
     * event handler for complete quests success
     */
    void onCompleteQuests(final long[] questIds, final QuestCompleteType completeType, final long progressStep, final List<Quest> quests);

    /**
     * event handler for complete quests fail
     */
    void onCompleteQuestsFail(final long[] questIds, final QuestCompleteType completeType, final long progressStep, final Throwable error);

    // PP.listLeaderboardRankInGlobal(LeaderboardParam, PagingParam, ApiCallback<Scores>)
    /**
     * event handler for success to receive ranker-list from pmang server
     */
    void onListLeaderbodRankInGlobal(final Scores scores);

    /**
     * event handler for failure at ranking request from pmang server
     */
    void onListLeaderbodRankInGlobalFail(final LeaderboardParam param, final Throwable error);

    // PP.listLeaderboardRankInFriends(LeaderboardParam, PagingParam, ApiCallback<Scores>)
    /**
     * event handler for success to receive friend-ranker-list from pmang server
     */
    void onListLeaderbodRankInFriends(final Scores scores);

    /**
     * event handler for failure at friend-ranking request from pmang server
     */
    void onListLeaderbodRankInFriendsFail(final LeaderboardParam param, final Throwable error);

    // PP.listLeaderboardRankForMeInGlobal(LeaderboardParam, long, ApiCallback<List<Ranker>>)
    /**
     * event handler for success to receive ranker-list including me from pmang server
     */
    void onListLeaderboardRankForMeInGlobal(final LeaderboardParam param, final List<Ranker> ranks);

    /**
     * event handler for failure at ranking request for-include-me from pmang server
     */
    void onListLeaderboardRankForMeInGlobalFail(final LeaderboardParam param, final Throwable error);

    // PP.listLeaderboardRankForMeInFriends(LeaderboardParam, long, ApiCallback<List<Ranker>>)
    /**
     * event handler for success to receive leaderboard-rank-in-friends from pmang server
     */
    void onListLeaderboardRankForMeInFriends(final LeaderboardParam param, final List<Ranker> ranks);

    /**
     * event handler for failure at leaderboard-rank-in-friends request from pmang server
     */
    void onListLeaderboardRankForMeInFriendsFail(final LeaderboardParam param, final Throwable error);

    // PP.listLeaderboard(String, ApiCallback<List<LeaderboardMenu>>)
    /**
     * event handler for success to receive leaderboard menu
     */
    void onListLeaderbord(final List<LeaderboardMenu> menus);

    /**
     * event handler for failure at leaderboard menu request
     */
    void onListLeaderbordFail(final Throwable error);

    // PP.postAchievementStatus(long, com.brareno.core.model.Achievement.Status, ApiCallback<Achievement>)
    /**
     * event handler for success to update achievement
     */
    void onPostAchievementStatus(final Achievement achievement);

    /**
     * event handler for failure at achievement-updating request from pmang server
     */
    void onPostAchievementStatusFail(final long achievementId, final Throwable error);

    // PP.searchMembers(String, Friend.SearchMembersOption, long, long, long, ApiCallback<PagingList<MemberInfo>>)
    /**
     * event handler for success to get search result
     */
    void onSearchMembers(final PagingList<MemberInfo> members);

    /**
     * event handler for failure at searching request from pmang server
     */
    void onSearchMembersFail(final String query, final Friend.SearchMembersOption option, final long countryId, final long offset, final Throwable error);

    // PP.listMembers
    /**
     * event handler for success to get member list from pmang server.
     */
    void onListMembers(final List<MemberInfo> members);

    /**
     * event handler for failure at member-listing request from pmang server
     */
    void onListMembersFail(long[] memberIds, final Throwable error);

    // Purchase
    // PP.completeTransaction
    /**
     * event handler for success to complete purchase transaction
     */
    void onCompleteTransaction(final String transactionId, final Boolean result);

    /**
     * event handler for failure at transaction-completing request from pmang server
     */
    void onCompleteTransactionFail(final String transactionId, final Throwable error);

    // PP.getTransaction
    /**
     * event handler for success to get payment from pmang server
     */
    void onGetTransaction(final String transactionId, final Payment payment);

    /**
     * event handler for failure at payment-getting request from pmang server
     */
    void onGetTransactionFail(final String transactionId, final Throwable error);

    // PP.listTransactions
    /**
     * event handler for success to get payment from pmang server
     */
    void onListTransactions(final List<Payment> payments);

    /**
     * event handler for failure at payment-listing request from pmang server
     */
    void onListTransactionsFail(final Throwable error);

    // PP.listIncompleteTransactions
    /**
     * event handler for success to get payment from pmang server
     */
    void onListIncompleteTransactions(final List<Payment> payments);

    /**
     * event handler for failure at payment-listing request from pmang server
     */
    void onListIncompleteTransactionsFail(final Throwable error);

    /**
     * event handler of consume product success
     */
    void onConsumeProduct(final PurchaseResultLog log);

    /**
     * event handler of consume product fail
     */
    void onConsumeProductFail(final long productLogId, final Throwable error);

    /**
     * event handler for get member info success
     */
    void onGetMemberAppInfo(final MemberAppInfo memberAppInfo);

    /**
     * event handler for get member info fail
     */
    void onGetMemberAppInfoFail(final Throwable error);

    /**
     * event handler for success retrieving notices
     */
    void onListNotices(final PagingList<Notice> notices);

    /**
     * event handler when failed retrieving notices
     */
    void onListNoticesFail(final Throwable error);

    /**
     * event handler when success to get a notice
     */
    void onGetNotice(final Notice notice);

    /**
     * event handler when failed to get a notice
     */
    void onGetNoticeFail(final long noticeId, final Throwable error);

    /**
     * event handler when successfully purchase a product (delegate)
     */
    void onPurchaseProductsSingleId(final List<PurchaseResultLog> log);

    /**
     * event handler when failed to purchase a product (delegate)
     */
    void onPurchaseProductsSingleIdFail(long productId, long price, int quantity, final String productName, final String developerPayload, final Throwable error);

    /**
     * event handler when successfully purchase(GameCurrency) a product (delegate)
     */
    void onPurchaseProductsMultiId(final List<PurchaseResultLog> log);

    /**
     * event handler when failed to purchase(GameCurrency) a product (delegate)
     */
    void onPurchaseProductsMultiIdFail(long productId, long[] quantity, final String productName, final Throwable error);



    /*
     * event handler for GameCurrency-related features
     */
    /**
     * event handler for deducting value account success (game currency)
     */
    void onDeductAccount(final VaAccount vaAccount);

    /**
     * event handler for deducting value account failed (game currency)
     */
    void onDeductAccountFail(long accountId, long categoryId, long amount, long itemId, final String itemDescr, final Throwable error);


    /**
     * event handler for success on getting game currency product transactions
     */
    void onListGameCurrencyProductTransactions(final PagingList<VaChargeHistory> chargeHistory);

    /**
     * event handler for failure getting game currency product transactions
     */
    void onListGameCurrencyProductTransactionsFail(final Throwable error);

    /**
     * event handler for success get game currency product
     */
    void onGetGameCurrencyProduct(final VaProduct vaProduct);

    /**
     * event handler for failure get game currency product
     */
    void onGetGameCurrencyProductFail(long productId, final Throwable error);

    /**
     * event handler for success listing game currency products
     */
    void onListGameCurrencyProducts(final List<VaProduct> products);

    /**
     * event handler for success listing game currency products
     */
    void onListGameCurrencyProductsByCategory(String category, List<VaProduct> products);

    /**
     * event handler for failure listing game currency products
     */
    void onListGameCurrencyProductsFail(final Throwable error);

    /**
     * event handler for failure listing game currency products
     */
    void onListGameCurrencyProductsByCategoryFail(String category, final Throwable error);

    /**
     * event handler for success on purchasing game currency product (delegate)
     */
    void onPurchaseGameCurrencyProduct(long productId, final String transactionId, long quantity);

    /**
     * event handler for fail on purchasing game currency product (delegate)
     */
    void onPurchaseGameCurrencyProductFail(long productId, final String productName, long quantity, final Throwable error);

    /**
     * event handler for success listing Inventory items
     */
    void onListInventoryItems(Map<String, List<PurchaseResultLog>> map);

    /**
     * event handler for fail listing Inventory items
     */
    void onListInventoryItemsFail(final Throwable error);

    /**
     * event handler for success on getting accounts list
     */
    void onListAccounts(final List<VaAccount> vaAccount);

    /**
     * event handler for failure on getting accounts list
     */
    void onListAccountsFail(final Throwable error);

    /**
     * event handler for success on getting list of Area
     */
    void onListArea(final List<District> area);

    /**
     * event handler for failure on getting list of Area
     */
    void onListAreaFail(final Throwable error);

}
