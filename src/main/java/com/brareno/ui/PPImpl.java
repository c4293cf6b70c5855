/*
 * Implements the PP interface as a thin layer over the PPCore singleton: each API method forwards
 * its arguments to PPCore and, when the caller passes no callback, builds one that reports success
 * or failure to the PPDelegate instead. Screen methods check the login state first; when nobody is
 * logged in they start an auto-login whose callback opens the login dialog or replays the
 * requested screen. A static instance created by init is returned by getInstance, and init must
 * run before getInstance, which throws otherwise. The autoLoginError and autologinException fields
 * carry the outcome of the public autoLogin until handleAutoLoginResult consumes it.
 */
package com.brareno.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.PPException;
import com.brareno.core.internal.ConvertingApiCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.AutologinCallback;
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
import com.brareno.core.model.ProductBase;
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
import com.brareno.core.model.YN;
import com.brareno.ui.activity.PPAchievementMain;
import com.brareno.ui.activity.PPLeaderBoard;
import com.brareno.ui.activity.PPLeaderBoardList;
import com.brareno.ui.activity.PPPaymentActivity;
import com.brareno.ui.activity.PPPromotionBanner;
import com.brareno.ui.activity.BrareNoMain;
import com.brareno.ui.dialog.login.LoginControllerDataStore;
import com.brareno.ui.dialog.login.MembershipProcessController;
import com.brareno.ui.internal.ExtendedToastQueueHelper;
import com.brareno.ui.internal.UIHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * A PP implementation running on top of PPCore.
 * 
 */
public final class PPImpl implements PP {

	/**
	 * Outcome of the public autoLogin call as recorded for handleAutoLoginResult: NOT_TRIED before
	 * any attempt and after a result is consumed, ONGOING while the core has not answered, then OK
	 * or one of the ERR_ values set by the callback.
	 */
	private enum AutoLoginResult {
		NOT_TRIED, OK, ONGOING, ERR_ADULT_AUTH, ERR_PASSWD_NEEDED, ERR_FAIL, ERR_MEMBER_MERGE
	}

	/**
	 * Base auto-login callback that only notifies the delegate: success becomes onLogin, and every
	 * other outcome becomes onLoginFail with true as the first argument, wrapping the condition in
	 * an ApiFailException with the matching ErrorCode and no second argument, except onFail, which
	 * passes the core's throwable through unchanged.
	 */
	class AutologinCallbackImpl implements AutologinCallback {

		@Override
		public void onAdultAuthRequired(Member user) {
			delegate.onLoginFail(true, new ApiFailException(ErrorCode.API_ERR_AUTH_ADULT, null));
		}

		@Override
		public void onFail(Throwable e) {
			delegate.onLoginFail(true, e);
		}

		@Override
		public void onLoginSuccess(Member user) {
			delegate.onLogin(user);
		}

		@Override
		public void onMemberMergeNeeded(String loginId, String email, String accessToken) {
			delegate.onLoginFail(true, new ApiFailException(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE, null));
		}

		/**
		 * The email, view id and single code are stored with LoginControllerDataStore before the
		 * failure is reported, so they are already saved when the delegate reacts to the password
		 * error.
		 */
		@Override
		public void onPasswdNeeded(String email, String viewId, String singleCode) {
			LoginControllerDataStore.saveFirstRunInfo(email, viewId, singleCode);
			delegate.onLoginFail(true, new ApiFailException(ErrorCode.API_ERR_AUTH_NEED_PASSWORD, null));
		}
	}

	/**
	 * Auto-login callback used when a platform screen was requested without a login: it lets the
	 * base class notify the delegate first, then either opens the login dialog in the flow that
	 * fits the outcome or, on success, replays the requested action. The four fields hold the
	 * activity and the request to carry into that dialog or replay.
	 */
	class InteralAutologinCallbackImpl extends AutologinCallbackImpl {
		final Activity act;
		final int reqCode;
		final int reqAction;
		final Serializable reqActionOption;

		public InteralAutologinCallbackImpl(Activity act, int reqCode, int reqAction, Serializable reqActionOption) {
			this.act = act;
			this.reqCode = reqCode;
			this.reqAction = reqAction;
			this.reqActionOption = reqActionOption;
		}

		/**
		 * Adult-authentication outcome opens the AutoLoginAdultAuth flow so the user can finish
		 * authentication in the dialog.
		 */
		@Override
		public void onAdultAuthRequired(Member user) {
			super.onAdultAuthRequired(user);
			UIHelper.openLoginDialogAfterAutoLogin(act, MembershipProcessController.LoginFlow.AutoLoginAdultAuth, reqCode, reqAction, reqActionOption);
		}

		/**
		 * A plain failure and a member-merge outcome (below) both fall back to the SignUp flow of
		 * the login dialog.
		 */
		@Override
		public void onFail(Throwable e) {
			super.onFail(e);

			UIHelper.openLoginDialogAfterAutoLogin(act, MembershipProcessController.LoginFlow.SignUp, reqCode, reqAction, reqActionOption);
		}

		/**
		 * Only success replays the original request; reqCode is not used on this path, only
		 * reqAction and its option.
		 */
		@Override
		public void onLoginSuccess(Member user) {
			super.onLoginSuccess(user);

			handleAutologinResultForStandalone(act, reqAction, reqActionOption);
		}

		@Override
		public void onMemberMergeNeeded(String loginId, String email, String accessToken) {
			super.onMemberMergeNeeded(loginId, email, accessToken);

			UIHelper.openLoginDialogAfterAutoLogin(act, MembershipProcessController.LoginFlow.SignUp, reqCode, reqAction, reqActionOption);
		}

		/**
		 * Password outcome opens the AutoLoginFirstRunPassword flow after the base class has saved
		 * the first-run info it needs.
		 */
		@Override
		public void onPasswdNeeded(String email, String viewId, String singleCode) {
			super.onPasswdNeeded(email, viewId, singleCode);

			UIHelper.openLoginDialogAfterAutoLogin(act, MembershipProcessController.LoginFlow.AutoLoginFirstRunPassword, reqCode, reqAction, reqActionOption);
		}
	}

	/**
	 * Process-wide singleton; every call to init replaces it with a fresh PPImpl, and both
	 * accessors synchronize on the class.
	 */
	private static PP instance;

	/**
	 * Throws IllegalStateException until init has been called at least once; it never creates an
	 * instance itself.
	 */
	public static synchronized PP getInstance() {
		if (instance == null) {
			throw new IllegalStateException();
		}
		return instance;
	}

	/**
	 * Resets the screen orientation held by UIHelper, then builds the instance, whose constructor
	 * also initializes PPCore, so PPCore is ready once this returns.
	 */
	public static synchronized PP init(PPConfig config, PPDelegate statusListener, Context baseContext, Handler handlerForContext) {
		UIHelper.resetScreenOrientation();

		return instance = new PPImpl(config, statusListener, baseContext, handlerForContext);
	}

	/**
	 * The listener to be called when callback-required UI events occur.
	 */
	private PPDelegate delegate;

	/**
	 * The path of the background image for dialogs of Pmang+.
	 */
	private String dialogBgImagePath = null;

	/**
	 * The temporary place to save tiling mode of aforementioned background
	 * image.
	 */
	private BgTileMode dialogBgTileMode = BgTileMode.Stretch;

	/**
	 * Written by the callback of the public autoLogin and read and reset by handleAutoLoginResult;
	 * package-private so the anonymous callback class can update it.
	 */
	AutoLoginResult autoLoginError = AutoLoginResult.NOT_TRIED;
	/**
	 * Set only when auto-login ends in ERR_FAIL, and cleared on every handleAutoLoginResult call.
	 */
	Throwable autologinException;

	/**
	 * A null listener is replaced by a PPDelegateImpl so later delegate calls never need a null
	 * check; the toast queue types are set before PPCore.init, and the same delegate object is
	 * handed to the core as its status listener.
	 */
	private PPImpl(PPConfig config, PPDelegate statusListener, Context baseContext, Handler handlerForContext) {
		if (statusListener != null) {
			delegate = statusListener;
		} else {
			delegate = new PPDelegateImpl();
		}

		setQueueTypeMap();
		PPCore.init(baseContext, config, handlerForContext, delegate);
	}

	/**
	 * Internal auto-login for screen requests. If the user logged out on purpose, no silent login
	 * is tried and the SignUp dialog opens at once with the given request. Otherwise the core
	 * auto-login runs with a callback built with -1 as request code; every caller in this class
	 * passes -1 here anyway.
	 */
	private void autoLogin(final Activity act, final int reqCode, final int reqAction, final Serializable reqActionOption) {
		if (PPCore.getInstance().isIntentionalLogout()) {
			UIHelper.openLoginDialogAfterAutoLogin(act, MembershipProcessController.LoginFlow.SignUp, reqCode, reqAction, reqActionOption);
		} else {
			PPCore.getInstance().autoLogin(new InteralAutologinCallbackImpl(act, -1, reqAction, reqActionOption));
		}

	}

	private void setQueueTypeMap() {
		ExtendedToastQueueHelper.getInstance().setQueueTypes(2);
	}

	/**
	 * Public, result-polling form of auto-login: the outcome is recorded in autoLoginError for a
	 * later handleAutoLoginResult call, and the delegate is still notified through the base
	 * callback.
	 */
	@Override
	public final void autoLogin() {

		// Set to ONGOING before the core is called, so a callback that fires synchronously inside
		// autoLogin is not overwritten afterwards.
		autoLoginError = AutoLoginResult.ONGOING;

		// Each override stores its outcome before calling super, so a delegate that calls
		// handleAutoLoginResult from its own callback already sees the final value.
		PPCore.getInstance().autoLogin(new AutologinCallbackImpl() {

			@Override
			public void onAdultAuthRequired(Member user) {
				autoLoginError = AutoLoginResult.ERR_ADULT_AUTH;
				super.onAdultAuthRequired(user);
			}

			@Override
			public void onFail(Throwable e) {
				// Only the generic failure keeps the throwable; handleAutoLoginResult hands it to
				// the handler's onError.
				autoLoginError = AutoLoginResult.ERR_FAIL;
				autologinException = e;
				super.onFail(e);
			}

			@Override
			public void onLoginSuccess(Member user) {
				autoLoginError = AutoLoginResult.OK;
				super.onLoginSuccess(user);
			}

			@Override
			public void onMemberMergeNeeded(String loginId, String email, String accessToken) {
				autoLoginError = AutoLoginResult.ERR_MEMBER_MERGE;
				super.onMemberMergeNeeded(loginId, email, accessToken);
			}

			@Override
			public void onPasswdNeeded(String email, String viewId, String singleCode) {
				autoLoginError = AutoLoginResult.ERR_PASSWD_NEEDED;
				super.onPasswdNeeded(email, viewId, singleCode);
			}
		});
	}

	/**
	 * Pattern shared by the API methods below: a null callback is replaced by an
	 * ApiCallbackAdapter that forwards onSuccess and onError to the matching delegate methods,
	 * with the request arguments captured so the failure report can name what failed; onPrepare
	 * and onAlreadyRunning are left to the adapter. The boolean from PPCore is returned unchanged.
	 */
	@Override
	public final boolean completeQuest(final long questId, final QuestCompleteType completeType, final long achieveCount, final String extraData,
			ApiCallback<Quest> _callback) {

		if (_callback == null) {
			_callback = new ApiCallbackAdapter<Quest>() {
				@Override
				public void onError(Throwable e) {
					delegate.onCompleteQuestFail(questId, completeType, achieveCount, e);
				}

				@Override
				public void onSuccess(Quest q) {
					delegate.onCompleteQuest(questId, completeType, achieveCount, q);
				}

			};
		}
		return PPCore.getInstance().completeQuest(questId, completeType, achieveCount, extraData, _callback);
	}

	/**
	 * Same as completeQuest for several quests at once; the whole id array is reported back to the
	 * delegate on both success and failure.
	 */
	@Override
	public final boolean completeQuests(final long[] questIds, final QuestCompleteType completeType, final long achieveCount, final String extraData,
			ApiCallback<List<Quest>> _callback) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<List<Quest>>() {
				@Override
				public void onError(Throwable e) {
					delegate.onCompleteQuestsFail(questIds, completeType, achieveCount, e);
				}

				@Override
				public void onSuccess(List<Quest> quests) {
					delegate.onCompleteQuests(questIds, completeType, achieveCount, quests);

				}
			};
		}
		return PPCore.getInstance().completeQuests(questIds, completeType, achieveCount, extraData, _callback);
	}

	/**
	 * Completion is reported to the delegate together with the transaction id the caller supplied,
	 * because the Boolean result alone does not say which transaction it belongs to.
	 */
	@Override
	public final boolean completeTransaction(ApiCallback<Boolean> _callback, final String transactionId, String checkSum) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<Boolean>() {
				@Override
				public void onError(Throwable e) {
					delegate.onCompleteTransactionFail(transactionId, e);
				}

				@Override
				public void onSuccess(Boolean result) {
					delegate.onCompleteTransaction(transactionId, result);
				}

			};
		}
		return PPCore.getInstance().completeTransaction(_callback, transactionId, checkSum);
	}

	/**
	 * The timestamp is sent to the core but not reported on failure; the delegate receives only
	 * the purchase sequence and the error.
	 */
	@Override
	public final boolean consumeProduct(final long purchaseSeq, final long timestamp, ApiCallback<PurchaseResultLog> _callback) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<PurchaseResultLog>() {

				@Override
				public void onError(Throwable e) {
					delegate.onConsumeProductFail(purchaseSeq, e);
				}

				@Override
				public void onSuccess(PurchaseResultLog result) {
					delegate.onConsumeProduct(result);
				}
			};
		}
		return PPCore.getInstance().consumeProduct(purchaseSeq, timestamp, _callback);
	}

	/**
	 * Note the argument order differs between this interface and the core: the callback moves to
	 * the first position in the PPCore call. On failure all five request values are echoed to the
	 * delegate.
	 */
	@Override
	public final boolean deductAccount(final long productId, final long price, final long count, final long value, final String contents,
			ApiCallback<VaAccount> _callback) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<VaAccount>() {

				@Override
				public void onError(Throwable e) {
					delegate.onDeductAccountFail(productId, price, count, value, contents, e);
				}

				@Override
				public void onSuccess(VaAccount result) {
					delegate.onDeductAccount(result);
				}
			};

		}
		return PPCore.getInstance().deductAccount(_callback, productId, price, count, value, contents);
	}

	/**
	 * Only forwards the flag to UIHelper; no state is kept here.
	 */
	@Override
	public final void displaySDKVersion(boolean enabled) {
		UIHelper.displaySDKVersion(enabled);
	}

	/**
	 * Builds an id by appending an integer in 0 to 999 to the decimal nanoTime, with no padding:
	 * nanoTime 123456789 and a random 0.4567 give 456 and the id "123456789456", while 0.0042
	 * gives "1234567890", so the length varies.
	 */
	public final String generateTransactionID() {
		return System.nanoTime() + "" + (int) (Math.random() * 1000);
	}

	@Override
	public final String getBgImageAssetPath() {
		return dialogBgImagePath;
	}

	@Override
	public final BgTileMode getBgImageTileMode() {
		return dialogBgTileMode;
	}

	@Override
	public final PPDelegate getDelegate() {
		return delegate;
	}

	/**
	 * Returns nothing; the product arrives only through the callback or the delegate.
	 */
	@Override
	public final void getGameCurrencyProduct(final long productId, ApiCallback<VaProduct> _callback) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<VaProduct>() {
				@Override
				public void onError(Throwable e) {
					delegate.onGetGameCurrencyProductFail(productId, e);
				}

				@Override
				public void onSuccess(VaProduct vaProduct) {
					delegate.onGetGameCurrencyProduct(vaProduct);
				}
			};
		}
		PPCore.getInstance().getVaProduct(productId, _callback);

	}

	/**
	 * Creates a new id on every call rather than returning one stored earlier.
	 */
	@Override
	public final String getGeneratedTransactionID() {
		return generateTransactionID();
	}

	/**
	 * Returns the newly generated transaction id at once, before the request finishes, so the
	 * caller can match it against the later Google IAP result. Game currency requests send no SKU,
	 * the VCASH type and the given price; the callback is passed as given, with no delegate
	 * fallback.
	 */
	@Override
	public final String getGoogleIAPRequestInfoForGameCurrencyProduct(long productSeq, long gbPrice, ApiCallback<GoogleIAPRequest> _callback) {
		String txid = generateTransactionID();
		PPCore.getInstance().getGoogleIAPRequestInfo(productSeq, txid, null, ProductBase.ProductType.VCASH, gbPrice, _callback);
		return txid;
	}

	/**
	 * App-product variant: sends the SKU, the APP type and -1L in the price slot, and returns its
	 * new transaction id immediately.
	 */
	@Override
	public final String getGoogleIAPRequestInfoForProduct(long productSeq, String sku, ApiCallback<GoogleIAPRequest> _callback) {
		String txid = generateTransactionID();
		PPCore.getInstance().getGoogleIAPRequestInfo(productSeq, txid, sku, ProductBase.ProductType.APP, -1L, _callback);
		return txid;
	}

	@Override
	public final boolean getMemberAppInfo(ApiCallback<MemberAppInfo> _callback) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<MemberAppInfo>() {
				@Override
				public void onError(Throwable e) {
					delegate.onGetMemberAppInfoFail(e);
				}

				@Override
				public void onSuccess(MemberAppInfo t) {
					delegate.onGetMemberAppInfo(t);
				}
			};
		}
		return PPCore.getInstance().getMemberAppInfo(_callback);
	}

	/**
	 * Returns the core's current login member directly, without a network request.
	 */
	@Override
	public final Member getMemberInfo() {
		return PPCore.getInstance().getLoginMember();
	}

	/**
	 * Uses a full ApiCallback with empty onPrepare and onAlreadyRunning instead of the adapter;
	 * the effect for the caller is the same delegate routing.
	 */
	@Override
	public final void getNotice(ApiCallback<Notice> _callback, final long menuId) {
		if (_callback == null) {
			_callback = new ApiCallback<Notice>() {

				@Override
				public void onAlreadyRunning() {
				}

				@Override
				public void onError(Throwable e) {
					delegate.onGetNoticeFail(menuId, e);
				}

				@Override
				public void onPrepare() {
				}

				@Override
				public void onSuccess(Notice n) {
					delegate.onGetNotice(n);
				}
			};
		}
		// The numeric menu id is sent as text; -1 selects "@recent" instead, so 42 is sent as "42"
		// and -1 as "@recent".
		String _menuId = menuId + "";
		if (menuId == -1) {
			_menuId = "@recent";
		}

		PPCore.getInstance().getNotice(_callback, _menuId);
	}

	@Override
	public final void getProduct(final long productSeq, ApiCallback<AppProduct> _callback) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<AppProduct>() {

				@Override
				public void onError(Throwable e) {
					delegate.onGetProductFail(productSeq, e);
				}

				@Override
				public void onSuccess(AppProduct result) {
					delegate.onGetProduct(result);
				}
			};
		}
		PPCore.getInstance().getProduct(productSeq, _callback);
	}

	/**
	 * The quest sequence is passed to the delegate on success as well, alongside the returned
	 * quest.
	 */
	@Override
	public final boolean getQuest(final long questSeq, ApiCallback<Quest> _callback) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<Quest>() {
				@Override
				public void onError(Throwable e) {
					delegate.onGetQuestFail(questSeq, e);
				}

				@Override
				public void onSuccess(Quest q) {
					delegate.onGetQuest(questSeq, q);
				}
			};
		}
		return PPCore.getInstance().getQuest(questSeq, _callback);
	}

	/**
	 * Both delegate callbacks carry the queried transaction id along with the result or error.
	 */
	@Override
	public final boolean getTransaction(ApiCallback<Payment> _callback, final String transactionId) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<Payment>() {
				@Override
				public void onError(Throwable e) {
					delegate.onGetTransactionFail(transactionId, e);
				}

				@Override
				public void onSuccess(Payment result) {
					delegate.onGetTransaction(transactionId, result);
				}

			};
		}
		return PPCore.getInstance().getTransaction(_callback, transactionId);
	}

	/**
	 * On success only the data field of the returned Storage is forwarded, paired with the type,
	 * package id and key of the request.
	 */
	@Override
	public final boolean getValueFromStorage(final Storage.StorageType type, final long packageId, final String key, ApiCallback<Storage> _callback) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<Storage>() {

				@Override
				public void onError(Throwable e) {
					delegate.onGetValueFromStorageFail(type, packageId, key, e);
				}

				@Override
				public void onSuccess(Storage s) {
					delegate.onGetValueFromStorage(type, packageId, key, s.data);
				}
			};
		}

		return PPCore.getInstance().getValueFromStorage(type, packageId, key, _callback);
	}

	/**
	 * Reports the outcome recorded by the public autoLogin to the given handler. For adult
	 * authentication, password and member-merge outcomes it also opens the matching login dialog
	 * with the given request code and no follow-up action; a plain failure only passes the stored
	 * throwable. Call it after autoLogin; before any attempt it reports onAutoLoginNotTried.
	 */
	@Override
	public final void handleAutoLoginResult(Activity act, AutoLoginResultHandler handler, int reqCodeForRedirectedLoginFlow) {
		switch (autoLoginError) {
		case ERR_ADULT_AUTH:
			handler.onAdultAuthenticationRequired();
			UIHelper.openLoginDialogAfterAutoLogin(act, MembershipProcessController.LoginFlow.AutoLoginAdultAuth, reqCodeForRedirectedLoginFlow, UIHelper.REQ_ACTION_NOTHING, null);
			break;
		case ERR_PASSWD_NEEDED:
			handler.onPasswordInputRequired();
			UIHelper.openLoginDialogAfterAutoLogin(act, MembershipProcessController.LoginFlow.AutoLoginFirstRunPassword, reqCodeForRedirectedLoginFlow, UIHelper.REQ_ACTION_NOTHING, null);
			break;
		case ERR_FAIL:
			handler.onError(autologinException);
			break;
		case ERR_MEMBER_MERGE:
			handler.onMemberMergeRequired();
			UIHelper.openLoginDialogAfterAutoLogin(act, MembershipProcessController.LoginFlow.SignUp, reqCodeForRedirectedLoginFlow, UIHelper.REQ_ACTION_NOTHING, null);
			break;

		case NOT_TRIED:
			handler.onAutoLoginNotTried();
			break;
		case OK:
			handler.onSuccess();
			break;
		case ONGOING:
			handler.onAutoLoginNotFinished();
			break;
		default:
			break;
		}

		// The result is consumed by this call, so a second call reports NOT_TRIED; ONGOING is kept
		// so the result can still be picked up once the core answers.
		if (autoLoginError != AutoLoginResult.ONGOING) {
			autoLoginError = AutoLoginResult.NOT_TRIED;
		}
		// Cleared on every path, including ONGOING, so a stored throwable is delivered at most
		// once.
		autologinException = null;
	}

	/**
	 * Replays the screen request that triggered an internal auto-login, once login has succeeded.
	 * Any reqAction other than the four handled here does nothing.
	 */
	protected final void handleAutologinResultForStandalone(final Activity act, final int reqAction, final Serializable reqActionOption) {
		switch (reqAction) {
		case UIHelper.REQ_ACTION_DASHBOARD:
			// The dashboard option is used only when it really is a TabId; any other value,
			// including null, opens the Game tab.
			openDashboard(act, reqActionOption instanceof BrareNoMain.TabId ? (BrareNoMain.TabId) reqActionOption : BrareNoMain.TabId.Game);
			break;

		case UIHelper.REQ_ACTION_ACHIEVEMENT:
			openAchievement(act);
			break;

		case UIHelper.REQ_ACTION_LEADERBOARD:
			openLeaderboard(act);
			break;

		case UIHelper.REQ_ACTION_LEADERBOARD_DIRECT:
			// The direct-board request stores its board sequence as a boxed Long when
			// openLeaderboard(act, boardSeq) starts auto-login, which this cast unboxes.
			openLeaderboard(act, (Long) reqActionOption);
			break;
		}

	}

	/**
	 * Both checks read the core's current state without a request.
	 */
	@Override
	public final boolean isLogin() {
		return PPCore.getInstance().isLoggedIn();
	}

	@Override
	public final boolean isSnsConnected(SnsService svc) {
		return PPCore.getInstance().isSnsConnected(svc);
	}

	/**
	 * Pattern as above: no callback means the result goes to onListAccounts or onListAccountsFail.
	 */
	@Override
	public final boolean listAccounts(ApiCallback<List<VaAccount>> _callback) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<List<VaAccount>>() {
				@Override
				public void onError(Throwable e) {
					delegate.onListAccountsFail(e);
				}

				@Override
				public void onSuccess(List<VaAccount> l) {
					delegate.onListAccounts(l);
				}
			};
		}
		return PPCore.getInstance().listAccounts(_callback);
	}

	@Override
	public final void listAchievement(ApiCallback<List<Achievement>> _callback) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<List<Achievement>>() {

				@Override
				public void onError(Throwable e) {
					delegate.onListAchievementFail(e);
				}

				@Override
				public void onSuccess(List<Achievement> t) {
					delegate.onListAchievement(t);
				}
			};
		}
		// The app id comes from the configuration the core was initialized with, so callers need
		// not pass it.
		PPCore.getInstance().getAchievements(_callback, PPCore.getInstance().getConfig().appId);
	}

	@Override
	public final void listArea(long parentAreaCode, ApiCallback<List<District>> _callback) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<List<District>>() {
				@Override
				public void onError(Throwable e) {
					delegate.onListAreaFail(e);
				}

				@Override
				public void onSuccess(List<District> list) {
					delegate.onListArea(list);
				}
			};
		}
		// A parent code of 0 lists the top-level districts; any other value lists the counties
		// under that code, e.g. listArea(11, cb) calls listCounty(cb, 11).
		if (parentAreaCode == 0) {
			PPCore.getInstance().listDistrict(_callback);
		} else {
			PPCore.getInstance().listCounty(_callback, parentAreaCode);
		}
	}

	@Override
	public final boolean listFriend(PagingParam pagingParam, ApiCallback<PagingList<Friend>> _callback) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<PagingList<Friend>>() {

				@Override
				public void onError(Throwable e) {
					delegate.onListFriendFail(e);
				}

				@Override
				public void onSuccess(PagingList<Friend> result) {
					delegate.onListFriend(result);
				}
			};
		}

		// The first argument after the callback is sent as -1L and the caller's paging parameter
		// is passed through unchanged.
		return PPCore.getInstance().getGameFriendList(_callback, -1L, pagingParam);
	}

	/**
	 * The product id is sent with the request but not passed to the delegate on either path.
	 */
	@Override
	public final boolean listGameCurrencyProductTransactions(final long productId, PagingParam pagingParam, ApiCallback<PagingList<VaChargeHistory>> _callback) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<PagingList<VaChargeHistory>>() {
				@Override
				public void onError(Throwable e) {
					delegate.onListGameCurrencyProductTransactionsFail(e);
				}

				@Override
				public void onSuccess(PagingList<VaChargeHistory> result) {
					delegate.onListGameCurrencyProductTransactions(result);
				}

			};
		}
		return PPCore.getInstance().listGameCurrencyProductTransactions(productId, pagingParam, _callback);
	}

	@Override
	public final void listGameCurrencyProducts(ApiCallback<List<VaProduct>> _callback) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<List<VaProduct>>() {
				@Override
				public void onError(Throwable e) {
					delegate.onListGameCurrencyProductsFail(e);
				}

				@Override
				public void onSuccess(List<VaProduct> result) {
					delegate.onListGameCurrencyProducts(result);
				}
			};
		}
		PPCore.getInstance().listGameCurrencyProducts(_callback);
	}

	/**
	 * The category is echoed to the delegate on both paths so category-specific results can be
	 * told apart.
	 */
	@Override
	public final void listGameCurrencyProductsByCategory(final String category, ApiCallback<List<VaProduct>> _callback) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<List<VaProduct>>() {
				@Override
				public void onError(Throwable e) {
					delegate.onListGameCurrencyProductsByCategoryFail(category, e);
				}

				@Override
				public void onSuccess(List<VaProduct> result) {
					delegate.onListGameCurrencyProductsByCategory(category, result);
				}

			};
		}
		PPCore.getInstance().listGameCurrencyProductsByCategory(category, _callback);
	}

	@Override
	public final boolean listIncompleteTransactions(ApiCallback<List<Payment>> _callback) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<List<Payment>>() {
				@Override
				public void onError(Throwable e) {
					delegate.onListIncompleteTransactionsFail(e);
				}

				@Override
				public void onSuccess(List<Payment> result) {
					delegate.onListIncompleteTransactions(result);
				}

			};
		}
		return PPCore.getInstance().listIncompleteTransactions(_callback);
	}

	/**
	 * The inventory result is a map from string keys to lists of purchase logs; it is handed to
	 * the delegate unchanged.
	 */
	@Override
	public final boolean listInventoryItems(ApiCallback<Map<String, List<PurchaseResultLog>>> _callback) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<Map<String, List<PurchaseResultLog>>>() {
				@Override
				public void onError(Throwable e) {
					delegate.onListInventoryItemsFail(e);
				}

				@Override
				public void onSuccess(Map<String, List<PurchaseResultLog>> result) {
					delegate.onListInventoryItems(result);
				}

			};
		}
		return PPCore.getInstance().listInventoryItems(_callback);
	}

	/**
	 * The success callback gets only the key list; the failure callback also gets the storage
	 * type.
	 */
	@Override
	public final boolean listKeysFromStorage(final Storage.StorageType type, ApiCallback<List<String>> _callback) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<List<String>>() {

				@Override
				public void onError(Throwable e) {
					delegate.onListKeysFromStorageFail(type, e);
				}

				@Override
				public void onSuccess(List<String> t) {
					delegate.onListKeysFromStorage(t);
				}
			};
		}
		return PPCore.getInstance().listKeysFromStorage(type, _callback);
	}

	/**
	 * The category is passed as given; the delegate methods called here are the onListLeaderbord
	 * pair.
	 */
	@Override
	public final void listLeaderboard(String category, ApiCallback<List<LeaderboardMenu>> _callback) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<List<LeaderboardMenu>>() {

				@Override
				public void onError(Throwable e) {
					delegate.onListLeaderbordFail(e);
				}

				@Override
				public void onSuccess(List<LeaderboardMenu> t) {
					delegate.onListLeaderbord(t);
				}
			};
		}

		PPCore.getInstance().getLeaderboards(_callback, category);
	}

	/**
	 * The caller's LeaderboardParam is changed in place: its app id is overwritten with the
	 * configured one before the request, so param must not be null and any app id set on it is
	 * replaced.
	 */
	@Override
	public final boolean listLeaderboardRankForMeInFriends(final LeaderboardParam param, long leaderboardSeq, ApiCallback<List<Ranker>> _callback) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<List<Ranker>>() {

				@Override
				public void onError(Throwable e) {
					delegate.onListLeaderboardRankForMeInFriendsFail(param, e);
				}

				@Override
				public void onSuccess(List<Ranker> t) {
					delegate.onListLeaderboardRankForMeInFriends(param, t);
				}
			};
		}
		param.setAppId(PPCore.getInstance().getConfig().appId);

		return PPCore.getInstance().listLeaderboardRankForMeInFriends(_callback, param, leaderboardSeq);
	}

	/**
	 * Global counterpart of the friends-rank query; the param is again given the configured app id
	 * in place before being sent.
	 */
	@Override
	public final boolean listLeaderboardRankForMeInGlobal(final LeaderboardParam param, long leaderboardSeq, ApiCallback<List<Ranker>> _callback) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<List<Ranker>>() {

				@Override
				public void onError(Throwable e) {
					delegate.onListLeaderboardRankForMeInGlobalFail(param, e);
				}

				@Override
				public void onSuccess(List<Ranker> t) {
					delegate.onListLeaderboardRankForMeInGlobal(param, t);
				}
			};
		}
		param.setAppId(PPCore.getInstance().getConfig().appId);

		return PPCore.getInstance().listLeaderboardRankForMeInGlobal(_callback, param, leaderboardSeq);
	}

	/**
	 * Paged friends ranking; the delegate receives the whole Scores object, and only failures echo
	 * the param.
	 */
	@Override
	public final boolean listLeaderboardRankInFriends(final LeaderboardParam param, PagingParam pagingParam, ApiCallback<Scores> _callback) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<Scores>() {

				@Override
				public void onError(Throwable e) {
					delegate.onListLeaderbodRankInFriendsFail(param, e);
				}

				@Override
				public void onSuccess(Scores t) {
					delegate.onListLeaderbodRankInFriends(t);
				}
			};
		}
		param.setAppId(PPCore.getInstance().getConfig().appId);

		return PPCore.getInstance().listLeaderboardRankInFriends(_callback, param, pagingParam);
	}

	/**
	 * Unlike the friends variant this returns nothing, so the caller cannot see whether the core
	 * accepted the request.
	 */
	@Override
	public final void listLeaderboardRankInGlobal(final LeaderboardParam param, PagingParam pagingParam, ApiCallback<Scores> _callback) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<Scores>() {

				@Override
				public void onError(Throwable e) {
					delegate.onListLeaderbodRankInGlobalFail(param, e);
				}

				@Override
				public void onSuccess(Scores t) {
					delegate.onListLeaderbodRankInGlobal(t);
				}
			};
		}
		param.setAppId(PPCore.getInstance().getConfig().appId);

		PPCore.getInstance().listLeaderboardRankInGlobal(_callback, param, pagingParam);
	}

	/**
	 * The requested member sequence array is echoed to the delegate only on failure.
	 */
	@Override
	public final boolean listMembers(final long[] memberSeqs, ApiCallback<List<MemberInfo>> _callback) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<List<MemberInfo>>() {

				@Override
				public void onError(Throwable e) {
					delegate.onListMembersFail(memberSeqs, e);
				}

				@Override
				public void onSuccess(List<MemberInfo> result) {
					delegate.onListMembers(result);
				}
			};
		}
		return PPCore.getInstance().listMembers(memberSeqs, _callback);
	}

	@Override
	public final void listMissions(ApiCallback<PagingList<Mission>> _callback, PagingParam param) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<PagingList<Mission>>() {

				@Override
				public void onError(Throwable e) {
					delegate.onListMissionsFail(e);
				}

				@Override
				public void onSuccess(PagingList<Mission> t) {
					delegate.onListMissions(t);
				}
			};
		}
		PPCore.getInstance().listMissions(_callback, param);
	}

	/**
	 * Uses a full ApiCallback with empty onPrepare and onAlreadyRunning, like getNotice.
	 */
	@Override
	public final void listNotices(ApiCallback<PagingList<Notice>> _callback, PagingParam param) {
		if (_callback == null) {
			_callback = new ApiCallback<PagingList<Notice>>() {

				@Override
				public void onAlreadyRunning() {
				}

				@Override
				public void onError(Throwable e) {
					delegate.onListNoticesFail(e);
				}

				@Override
				public void onPrepare() {
				}

				@Override
				public void onSuccess(PagingList<Notice> t) {
					delegate.onListNotices(t);
				}
			};
		}
		PPCore.getInstance().listNotices(_callback, param);
	}

	/**
	 * Product listings take no filter here; the category variant below adds one and echoes it to
	 * the delegate.
	 */
	@Override
	public final void listProducts(ApiCallback<List<AppProduct>> _callback) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<List<AppProduct>>() {
				@Override
				public void onError(Throwable e) {
					delegate.onListProductsFail(e);
				}

				@Override
				public void onSuccess(List<AppProduct> result) {
					delegate.onListProducts(result);
				}

			};
		}
		PPCore.getInstance().listProducts(_callback);
	}

	@Override
	public final void listProductsByCategory(final String category, ApiCallback<List<AppProduct>> _callback) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<List<AppProduct>>() {
				@Override
				public void onError(Throwable e) {
					delegate.onListProductsByCategoryFail(category, e);
				}

				@Override
				public void onSuccess(List<AppProduct> result) {
					delegate.onListProductsByCategory(category, result);
				}
			};
		}
		PPCore.getInstance().listProductsByCategory(category, _callback);
	}

	/**
	 * Fetches the banner list from the server; openPromotionBanner reads the list held by the core
	 * instead.
	 */
	@Override
	public final void listPromotionBanners(ApiCallback<List<AppBanner>> _callback) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<List<AppBanner>>() {
				@Override
				public void onError(Throwable e) {
					delegate.onListPromotionBannersFail(e);
				}

				@Override
				public void onSuccess(List<AppBanner> result) {
					delegate.onListPromotionBanners(result);
				}

			};
		}
		PPCore.getInstance().listPromotionBanners(_callback);
	}

	@Override
	public final boolean listQuestgroups(ApiCallback<List<QuestGroup>> _callback) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<List<QuestGroup>>() {
				@Override
				public void onError(Throwable e) {
					delegate.onListQuestgroupsFail(e);
				}

				@Override
				public void onSuccess(List<QuestGroup> groups) {
					delegate.onListQuestgroups(groups);
				}

			};
		}
		return PPCore.getInstance().listQuestgroups(_callback);
	}

	/**
	 * The group id is a boxed Long and the filters are passed unchanged, so the core decides how
	 * null values are treated.
	 */
	@Override
	public final boolean listQuests(Long questGroupId, QuestRepeatType repeatType, QuestCompleteType completeType, ApiCallback<List<Quest>> _callback) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<List<Quest>>() {
				@Override
				public void onError(Throwable e) {
					delegate.onListQuestsFail(e);
				}

				@Override
				public void onSuccess(List<Quest> quests) {
					delegate.onListQuests(quests);
				}
			};
		}
		return PPCore.getInstance().listQuests(questGroupId, repeatType, completeType, _callback);
	}

	@Override
	public final boolean listTransactions(ApiCallback<List<Payment>> _callback) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<List<Payment>>() {

				@Override
				public void onError(Throwable e) {
					delegate.onListTransactionsFail(e);
				}

				@Override
				public void onSuccess(List<Payment> result) {
					delegate.onListTransactions(result);
				}
			};
		}
		return PPCore.getInstance().listTransactions(_callback);
	}

	/**
	 * Without a login this starts the internal auto-login with the achievement action, so a
	 * successful login reopens this screen through handleAutologinResultForStandalone. With a
	 * login it resets orientation, starts the achievement activity for the configured app id and
	 * tells the delegate the UI appeared.
	 */
	@Override
	public final void openAchievement(final Activity act) {

		if (!PPCore.getInstance().isLoggedIn()) {
			autoLogin(act, -1, UIHelper.REQ_ACTION_ACHIEVEMENT, null);
		} else {
			UIHelper.resetScreenOrientation();

			Intent intent = new Intent(act, PPAchievementMain.class);
			intent.putExtra("APP_ID", PPCore.getInstance().getConfig().appId);
			intent.putExtra("WHITELABEL", true);
			// NEW_TASK with CLEAR_TOP brings up an existing achievement screen instead of stacking
			// another one.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			act.startActivity(intent);
			delegate.onBrareNoAppear(PPDelegate.UIType.ACHIEVEMENT);
		}
	}

	@Override
	public final void openDashboard(final Activity act) {
		openDashboard(act, BrareNoMain.TabId.Game);
	}

	/**
	 * A logged-in anonymous member is sent to the anonymous-merge screen, with its request code,
	 * the wanted tab and the member's nickname, instead of the dashboard.
	 */
	@Override
	public final void openDashboard(final Activity act, final BrareNoMain.TabId firstTab) {

		if (!PPCore.getInstance().isLoggedIn()) {
			// The chosen tab travels as the action option so the dashboard opens on it after a
			// successful auto-login.
			autoLogin(act, -1, UIHelper.REQ_ACTION_DASHBOARD, firstTab);
		} else {
			if (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y) {
				UIHelper.openAnonymousMerge(act, UIHelper.REQ_CODE_ANONY_MERGE_SHOW_DASHBOARD, firstTab, PPCore.getInstance().getLoginMember().getNickname());
			} else {
				UIHelper.openDashboard(act, firstTab);
			}
		}

	}

	/**
	 * Same structure as openAchievement, with the leaderboard list screen and the LEADERBOARD
	 * action for replay.
	 */
	@Override
	public final void openLeaderboard(final Activity act) {

		if (!PPCore.getInstance().isLoggedIn()) {
			autoLogin(act, -1, UIHelper.REQ_ACTION_LEADERBOARD, null);
		} else {

			UIHelper.resetScreenOrientation();

			Intent intent = new Intent(act, PPLeaderBoardList.class);
			intent.putExtra("APP_ID", PPCore.getInstance().getConfig().appId);
			intent.putExtra("WHITELABEL", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			act.startActivity(intent);
			delegate.onBrareNoAppear(PPDelegate.UIType.LEADERBOARD);
		}
	}

	/**
	 * Opens one board directly; boardSeq is boxed into the action option for replay when no user
	 * is logged in.
	 */
	@Override
	public final void openLeaderboard(final Activity act, final long boardSeq) {

		if (!PPCore.getInstance().isLoggedIn()) {
			autoLogin(act, -1, UIHelper.REQ_ACTION_LEADERBOARD_DIRECT, boardSeq);
		} else {
			Intent it = new Intent(act, PPLeaderBoard.class);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			it.putExtra("APP_ID", PPCore.getInstance().getConfig().appId);
			it.putExtra("BOARD_SRL", boardSeq);
			it.putExtra("WHITELABEL", true);
			// The board is the first platform screen here: closing it tells the delegate.
			it.putExtra(UIHelper.BUNDLE_KEY_WHITELABEL_TOP, true);

			// Started from the application context, which Android accepts only because
			// FLAG_ACTIVITY_NEW_TASK is set on the intent.
			act.getApplicationContext().startActivity(it);

			delegate.onBrareNoAppear(PPDelegate.UIType.LEADERBOARD);
		}

	}

	/**
	 * Returns false without opening anything when the core holds no banners, or when a non-empty
	 * tag matches no banner index. A null or empty tag opens the banner screen without an index; a
	 * matching tag passes its index as APPBANNER_IDX.
	 */
	@Override
	public final boolean openPromotionBanner(final String tag, Activity act) {
		boolean b = true;

		List<AppBanner> banners = PPCore.getInstance().getPromotionBannerList();

		if (banners != null && banners.size() != 0) {
			Intent it = new Intent(act, PPPromotionBanner.class);

			if (tag != null && tag.length() > 0) {
				int index = UIHelper.getKeywordBannerIdx(tag);
				if (index >= 0) {
					it.putExtra("APPBANNER_IDX", index);
					act.startActivity(it);
				} else {
					b = false;
				}
				return b;
			} else {
				act.startActivity(it);
			}
		} else {
			b = false;
		}

		return b;
	}

	/**
	 * The keyword lookup and launch are done entirely by UIHelper, whose result is returned
	 * unchanged.
	 */
	@Override
	public final boolean openPromotionTextBanner(String keyword, Activity act) {
		return UIHelper.openPromotionTextBanner(keyword, act);
	}

	/**
	 * Returns false and opens nothing when no user is logged in; there is no auto-login here.
	 * Otherwise the payment activity starts for a VCASH product and the result comes back to the
	 * caller's activity under requestCode.
	 */
	@Override
	public final boolean openPurchaseGameCurrencyProduct(Activity act, long productSeq, int requestCode) {
		boolean b = true;
		if (!PPCore.getInstance().isLoggedIn()) {
			b = false;
		} else {

			Intent i = new Intent(act, PPPaymentActivity.class);

			i.putExtra("WHITELABEL", true);
			i.putExtra("PRODUCT_TYPE", ProductBase.ProductType.VCASH);
			i.putExtra("PRODUCT_ID", productSeq);

			act.startActivityForResult(i, requestCode);
			delegate.onBrareNoAppear(PPDelegate.UIType.PAYMENT);
		}

		return b;
	}

	/**
	 * App-product purchase screen: like the game currency variant, but with the APP type and the
	 * caller's game hash passed as GAMEAUTH.
	 */
	@Override
	public final boolean openPurchaseProduct(Activity act, long productSeq, String gameHash, int requestCode) {
		boolean b = true;
		if (!PPCore.getInstance().isLoggedIn()) {
			b = false;
		} else {

			Intent i = new Intent(act, PPPaymentActivity.class);
			i.putExtra("WHITELABEL", true);
			i.putExtra("PRODUCT_TYPE", ProductBase.ProductType.APP);
			i.putExtra("PRODUCT_ID", productSeq);
			i.putExtra("GAMEAUTH", gameHash);
			act.startActivityForResult(i, requestCode);
			delegate.onBrareNoAppear(PPDelegate.UIType.PAYMENT);
		}

		return b;
	}

	@Override
	public final void openSignUp(final Activity act, int requestCode) {
		UIHelper.openSignUp(act, requestCode);
	}

	/**
	 * Forwards to the core's postAchivement method; failure reports the achievement sequence,
	 * success the updated achievement.
	 */
	@Override
	public final boolean postAchievementStatus(final long achieveSeq, final Achievement.Status status, ApiCallback<Achievement> _callback) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<Achievement>() {

				@Override
				public void onError(Throwable e) {
					delegate.onPostAchievementStatusFail(achieveSeq, e);
				}

				@Override
				public void onSuccess(Achievement t) {
					delegate.onPostAchievementStatus(t);
				}
			};
		}
		return PPCore.getInstance().postAchivement(achieveSeq, status, _callback);
	}

	/**
	 * The core reports a Boolean; the ConvertingApiCallback replaces it with the service that was
	 * posted to, so callers and the delegate learn which SNS succeeded.
	 */
	@Override
	public final boolean postToSns(final SnsService svc, String message, ApiCallback<SnsService> _callback) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<SnsService>() {

				@Override
				public void onError(Throwable e) {
					delegate.onPostToSnsFail(svc, e);
				}

				@Override
				public void onSuccess(SnsService result) {
					delegate.onPostToSns(svc);
				}
			};
		}
		return PPCore.getInstance().writeOnSns(new ConvertingApiCallback<Boolean, SnsService>(_callback) {

			@Override
			protected SnsService convert(Boolean result) {
				return svc;
			}
		}, svc, message);
	}

	/**
	 * The transaction id is generated first so the default callback can capture it and it can be
	 * returned at once, before the purchase completes; on success the delegate gets the request
	 * values, not the returned product.
	 */
	@Override
	public final String purchaseGameCurrencyProduct(ApiCallback<VaProduct> _callback, final long productSeq, final long targetSeq) {
		final String transactionId = generateTransactionID();
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<VaProduct>() {

				@Override
				public void onError(Throwable e) {
					delegate.onPurchaseGameCurrencyProductFail(productSeq, transactionId, targetSeq, e);
				}

				@Override
				public void onSuccess(VaProduct result) {
					delegate.onPurchaseGameCurrencyProduct(productSeq, transactionId, targetSeq);
				}
			};
		}

		PPCore.getInstance().purchaseGameCurrencyProduct(_callback, productSeq, transactionId, targetSeq);
		return transactionId;
	}

	/**
	 * Returns the generated transaction id immediately; the default callback echoes product,
	 * targets and checksum on failure.
	 */
	@Override
	public final String purchaseProductsMultiId(final long productSeq, final long[] targetSeqs, final String _checkSum, ApiCallback<List<PurchaseResultLog>> _callback) {
		final String transactionId = generateTransactionID();

		if (_callback == null) {
			_callback = new ApiCallbackAdapter<List<PurchaseResultLog>>() {
				@Override
				public void onError(Throwable e) {
					delegate.onPurchaseProductsMultiIdFail(productSeq, targetSeqs, _checkSum, e);
				}

				@Override
				public void onSuccess(List<PurchaseResultLog> results) {
					delegate.onPurchaseProductsMultiId(results);
				}
			};
		}

		PPCore.getInstance().purchaseProductsMultiId(productSeq, targetSeqs, transactionId, _checkSum, _callback);
		return transactionId;
	}

	/**
	 * An amount above 1 uses the core call that takes an amount and returns a list. Any amount of
	 * 1 or less, including 0 or a negative value, uses the single-item call without an amount, and
	 * its one result is wrapped in a one-element list so callers always receive a list.
	 */
	@Override
	public final String purchaseProductsSingleId(final long productSeq, final long targetSeq, final int amount, final String _checkSum,
			ApiCallback<List<PurchaseResultLog>> _callback) {
		final String transactionId = generateTransactionID();
		if (amount > 1) {
			if (_callback == null) {
				_callback = new ApiCallbackAdapter<List<PurchaseResultLog>>() {

					@Override
					public void onError(Throwable e) {
						delegate.onPurchaseProductsSingleIdFail(productSeq, targetSeq, amount, transactionId, _checkSum, e);
					}

					@Override
					public void onSuccess(List<PurchaseResultLog> results) {
						delegate.onPurchaseProductsSingleId(results);
					}
				};
			}
			PPCore.getInstance().purchaseProductsSingleId(productSeq, targetSeq, amount, transactionId, _checkSum, _callback);
		} else {
			// In the single-item path the caller's callback may be null, so each event checks it
			// and falls back to the delegate; onPrepare and onAlreadyRunning have no delegate
			// fallback.
			final ApiCallback<List<PurchaseResultLog>> oldcallback = _callback;

			final ApiCallbackAdapter<PurchaseResultLog> callbackAdapter = new ApiCallbackAdapter<PurchaseResultLog>() {

				@Override
				public void onAlreadyRunning() {

					if (oldcallback != null) {
						oldcallback.onAlreadyRunning();
					}
				}

				@Override
				public void onError(Throwable e) {
					if (oldcallback != null) {
						oldcallback.onError(e);
					} else {
						delegate.onPurchaseProductsSingleIdFail(productSeq, targetSeq, amount, transactionId, _checkSum, e);
					}
				}

				@Override
				public void onPrepare() {
					if (oldcallback != null) {
						oldcallback.onPrepare();
					}
				}

				@Override
				public void onSuccess(PurchaseResultLog result) {

					// E.g. one PurchaseResultLog r reaches the caller as a list of size 1 holding
					// r, the same shape as the multi-item path.
					List<PurchaseResultLog> l = new ArrayList<PurchaseResultLog>();
					l.add(result);
					if (oldcallback != null) {
						oldcallback.onSuccess(l);
					} else {
						delegate.onPurchaseProductsSingleId(l);
					}
				}
			};
			PPCore.getInstance().purchaseProductsSingleId(productSeq, targetSeq, transactionId, _checkSum, callbackAdapter);
		}
		return transactionId;
	}

	/**
	 * Both T-store registrations pass the callback straight to the core with no delegate fallback;
	 * amount is sent only for game currency.
	 */
	@Override
	public final void registerGameCurrencyProductOfTstore(ApiCallback<VaProduct> _callback, String tid, final String productCode, final String price, final String currency,
			long amount) {

		PPCore.getInstance().registerGameCurrencyProductOfTstore(_callback, tid, productCode, price, currency, amount);
	}

	/**
	 * Synchronous: returns the core's result directly and lets PPException propagate to the
	 * caller.
	 */
	@Override
	public final GoogleIAPResult registerProductOfGooglePlayMarket(final String iapTransactionId, final String signature) throws PPException {
		return PPCore.getInstance().registerProductOfGooglePlayMarket(iapTransactionId, signature);
	}

	@Override
	public final void registerProductOfTstore(ApiCallback<AppProduct> _callback, String tid, final String productCode, final String price, final String currency) {

		PPCore.getInstance().registerProductOfTstore(_callback, tid, productCode, price, currency);
	}

	/**
	 * The core takes key and value before the type, unlike this method; success reports only type
	 * and key.
	 */
	@Override
	public final boolean saveValueToStorage(final Storage.StorageType type, final String key, final String value, ApiCallback<Boolean> _callback) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<Boolean>() {
				@Override
				public void onError(Throwable e) {
					delegate.onSaveValueToStorageFail(type, key, value, e);
				}

				@Override
				public void onSuccess(Boolean result) {
					delegate.onSaveValueToStorage(type, key);
				}
			};
		}

		return PPCore.getInstance().saveValueToStorage(key, value, type, _callback);
	}

	/**
	 * An empty keyword returns false without any request; a null keyword throws
	 * NullPointerException from equals. The page number and size are wrapped in a PagingParam, and
	 * the option's option field is what is sent.
	 */
	@Override
	public final boolean searchMembers(final String keyword, final Friend.SearchMembersOption opt, final long pageNo, final long pageSize, long sex,
			ApiCallback<PagingList<MemberInfo>> _callback) {

		boolean res;

		if (keyword.equals("")) {
			res = false;
		} else {

			if (_callback == null) {
				_callback = new ApiCallback<PagingList<MemberInfo>>() {

					@Override
					public void onAlreadyRunning() {
					}

					@Override
					public void onError(Throwable e) {
						delegate.onSearchMembersFail(keyword, opt, pageNo, pageSize, e);
					}

					@Override
					public void onPrepare() {
					}

					@Override
					public void onSuccess(PagingList<MemberInfo> result) {
						delegate.onSearchMembers(result);
					}
				};
			}

			PagingParam pp = new PagingParam(pageNo, pageSize);

			res = PPCore.getInstance().searchMembers(_callback, keyword, opt.option, pp, sex);
		}
		return res;
	}

	/**
	 * Stored only here and read back by getBgImageAssetPath and getBgImageTileMode; nothing is
	 * loaded or checked.
	 */
	@Override
	public final void setBgImage(String assetPath, BgTileMode tileMode) {
		dialogBgImagePath = assetPath;
		dialogBgTileMode = tileMode;
	}

	/**
	 * A null argument leaves the stored delegate as it was; the argument is forwarded to the core
	 * as given.
	 */
	@Override
	public final void setDelegate(PPDelegate delegate) {
		if (delegate != null) {
			this.delegate = delegate;
		}
		PPCore.getInstance().setStatusListener(delegate);
	}

	@Override
	public final void setLocation(String locationInfo) {
		PPCore.getInstance().setAreaName(locationInfo);
	}

	@Override
	public final void setMopAppId(String mopAppId) {
		PPCore.getInstance().setMopAppId(mopAppId);
	}

	@Override
	public final void setSessionExtraString(String extra) {
		PPCore.getInstance().setSessionExtraString(extra);
	}

	/**
	 * Null is stored as an empty set, so the static field in UIHelper is never null after this
	 * call.
	 */
	@Override
	public final void showToastBanner(EnumSet<ToastBannerType> showedToastBanner) {
		if (showedToastBanner == null) {

			UIHelper.showedToastBanner = EnumSet.noneOf(ToastBannerType.class);
		} else {
			UIHelper.showedToastBanner = showedToastBanner;
		}
	}

	/**
	 * Failure reports the board id taken from param, so param must not be null when no callback is
	 * given.
	 */
	@Override
	public final boolean submitScore(final ScorePostParam param, ApiCallback<ScorePostResult> _callback) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<ScorePostResult>() {

				@Override
				public void onError(Throwable e) {
					delegate.onSubmitScoreFail(param.boardSrl, e);
				}

				@Override
				public void onSuccess(ScorePostResult result) {
					delegate.onSubmitScore(result);
				}
			};
		}

		return PPCore.getInstance().postScore(param, _callback);
	}

	@Override
	public final boolean unregisterDevice(ApiCallback<Boolean> _callback) {
		if (_callback == null) {
			_callback = new ApiCallbackAdapter<Boolean>() {

				@Override
				public void onError(Throwable e) {
					delegate.onUnregisterDeviceFail(e);
				}

				@Override
				public void onSuccess(Boolean result) {
					delegate.onUnregisterDevice(result);
				}
			};
		}
		return PPCore.getInstance().unregisterDevice(_callback);
	}

	/**
	 * Passes the current delegate so the toast helper can notify it about the banner state change.
	 */
	@Override
	public final void updateToastBannerDisplayState(int bannerId, int newDisplayState) {
		ExtendedToastQueueHelper.getInstance().updateToastBannerDisplayState(delegate, bannerId, newDisplayState);
	}
}
