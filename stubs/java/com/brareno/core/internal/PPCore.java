// Stand-in for the game platform's client library (com.brareno.core): the client, over the in-memory platform.
package com.brareno.core.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.brareno.core.ApiCallback;
import com.brareno.core.ErrorCode;
import com.brareno.core.LogLevel;
import com.brareno.core.PPConfig;
import com.brareno.core.PPStatusListener;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.PPException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.AutologinCallback;
import com.brareno.core.internal.model.FriendRequest;
import com.brareno.core.internal.model.FriendRequestResult;
import com.brareno.core.internal.model.MemberAttirbuteDupCheckResult;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.Messages;
import com.brareno.core.internal.model.Mission;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.internal.model.SnsRegInfo;
import com.brareno.core.internal.model.SnsServiceToken;
import com.brareno.core.internal.platform.Platform;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.UrlRequest;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.AppProduct;
import com.brareno.core.model.BasicMember;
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
import com.brareno.core.model.VaAccount;
import com.brareno.core.model.VaChargeHistory;
import com.brareno.core.model.VaProduct;
import com.brareno.core.model.YN;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * The platform client. Every request is answered by the in-memory platform: onPrepare at once,
 * then onSuccess or onError on the handler given to init. The client keeps the session: the
 * signed-in member and the session token, saved on the device so that autoLogin can resume it.
 */
public final class PPCore {
	private static final String PREFS = "brareno_core";
	/** Requests are answered by the in-memory platform right away, on the calling thread. */
	private static final Executor DIRECT = new Executor() {
		@Override
		public void execute(Runnable r) {
			r.run();
		}
	};

	private static PPCore instance;

	public static synchronized void init(Context ctx, PPConfig config, Handler handler, PPStatusListener listener) {
		instance = new PPCore(ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx, config, handler, listener);
		instance.refreshPromotionBanners();
	}

	/** Throws IllegalStateException before init. */
	public static synchronized PPCore getInstance() {
		if (instance == null) {
			throw new IllegalStateException("PPCore.init has not run");
		}
		return instance;
	}

	static synchronized PPCore peek() {
		return instance;
	}

	public static boolean isLoggable(LogLevel level) {
		PPCore core = peek();
		LogLevel min = core == null ? LogLevel.WARN : core.config.optionalConfig.logLevel;
		return level != LogLevel.NONE && level.ordinal() >= min.ordinal();
	}

	private final Context ctx;
	private final PPConfig config;
	private final Handler handler;
	private PPStatusListener listener;
	private final SharedPreferences prefs;
	private final Platform.Client client;
	private Member loginMember;
	private String areaName;
	private String mopAppId;
	private String sessionExtraString;
	private List<AppBanner> promotionBanners = new ArrayList<AppBanner>();
	private final EnumSet<SnsService> snsConnected = EnumSet.noneOf(SnsService.class);

	private PPCore(Context ctx, PPConfig config, Handler handler, PPStatusListener listener) {
		this.ctx = ctx;
		this.config = config;
		this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
		this.listener = listener;
		prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String device = prefs.getString("device_id", null);
		if (device == null) {
			device = UUID.randomUUID().toString();
			prefs.edit().putString("device_id", device).commit();
		}
		client = new Platform.Client(config.appId, config.appKey, config.appSecret, device);
		// The saved session is only resumed by autoLogin.
		client.token = prefs.getString("token", null);
	}

	// ---- requests ------------------------------------------------------------------------------

	/** One request in flight: onPrepare now, the answer on the handler. */
	final class Task<T> extends AsyncTask<UrlRequest<T, String>, Integer, T> {
		private final ApiCallback<T> cb;

		Task(ApiCallback<T> cb) {
			this.cb = cb;
		}

		@Override
		protected void onPreExecute() {
			if (cb != null) {
				cb.onPrepare();
			}
		}

		@Override
		@SuppressWarnings("unchecked")
		protected T doInBackground(UrlRequest<T, String>... requests) {
			try {
				final T result = requests[0].execute();
				post(new Runnable() {
					@Override
					public void run() {
						if (cb != null) {
							cb.onSuccess(result);
						}
					}
				});
				return result;
			} catch (final Throwable e) {
				post(new Runnable() {
					@Override
					public void run() {
						if (cb != null) {
							cb.onError(e);
						}
					}
				});
				return null;
			}
		}
	}

	private void post(Runnable r) {
		handler.post(r);
	}

	private <T> Task<T> request(ApiCallback<T> cb, String path, UrlRequest.Answer<T> answer) {
		Task<T> t = new Task<T>(cb);
		t.executeOnExecutor(DIRECT, new UrlRequest<T, String>(HttpMethod.GET, path, null, answer));
		return t;
	}

	// ---- local state -----------------------------------------------------------------------------

	public PPConfig getConfig() {
		return config;
	}

	public Context getCtx() {
		return ctx;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setStatusListener(PPStatusListener listener) {
		this.listener = listener;
	}

	public Member getLoginMember() {
		return loginMember;
	}

	/** The signed-in member's id, or -1. */
	public long getMemerId() {
		return loginMember == null ? -1 : loginMember.getMemberId();
	}

	public boolean isLoggedIn() {
		return loginMember != null;
	}

	/** Set by logout, cleared by the next log-in: autoLogin does not undo a logout. */
	public boolean isIntentionalLogout() {
		return prefs.getBoolean("intentional_logout", false);
	}

	/** The signed-in member must still pass the adult check for this app. */
	public boolean isRequireAdultAuth() {
		return loginMember != null && Platform.get().isAdultOnly(config.appId) && loginMember.getAdultYn() != YN.Y;
	}

	/** Whether the membership notice is still to be shown (until setMembershipNoticeRead). */
	public boolean isShowNotice() {
		return !prefs.getBoolean("notice_read", false);
	}

	public void setMembershipNoticeRead() {
		prefs.edit().putBoolean("notice_read", true).commit();
	}

	public boolean isSnsConnected(SnsService svc) {
		return snsConnected.contains(svc);
	}

	/** Chinese apps connect Weibo and Kaixin instead of Facebook and Twitter. */
	public boolean isUsingChineseSNS() {
		return config.targetCountry == PPConfig.Country.CHN;
	}

	public String getAreaName() {
		return areaName;
	}

	/** The member's area as the app found it; scores count for the county it names. */
	public void setAreaName(String areaName) {
		this.areaName = areaName;
		reportArea();
	}

	private void reportArea() {
		if (areaName != null && loginMember != null) {
			try {
				Platform.get().reportArea(client, areaName);
			} catch (ApiFailException | TokenExpiredException e) {
				// The area only narrows regional boards; without a session there is nothing to narrow.
			}
		}
	}

	public void setMopAppId(String mopAppId) {
		this.mopAppId = mopAppId;
	}

	public void setSessionExtraString(String extra) {
		this.sessionExtraString = extra;
	}

	/** The session token, which the pay pages are sent; null without a session. */
	public String getAccessToken() {
		return loginMember == null ? null : client.token;
	}

	/** The promotion banners as last fetched (at init and by listPromotionBanners). */
	public List<AppBanner> getPromotionBannerList() {
		return promotionBanners;
	}

	/** An SNS call found the connection broken: it counts as disconnected from now on. */
	public void updateSnsStatusByError(SnsService svc) {
		if (snsConnected.remove(svc)) {
			notifySns(svc, false);
		}
	}

	// ---- session -------------------------------------------------------------------------------

	private Member startSession(Platform.Grant g) {
		client.token = g.token;
		loginMember = g.member;
		prefs.edit().putString("token", g.token).putBoolean("intentional_logout", false).commit();
		snsConnected.clear();
		try {
			snsConnected.addAll(Platform.get().snsConnections(client));
		} catch (ApiFailException | TokenExpiredException e) {
			// A session just handed out holds; nothing to add otherwise.
		}
		reportArea();
		return loginMember;
	}

	private void endSession() {
		client.token = null;
		loginMember = null;
		snsConnected.clear();
		prefs.edit().remove("token").commit();
	}

	private void memberChanged(final Member m) {
		loginMember = m;
		final PPStatusListener l = listener;
		if (l != null) {
			post(new Runnable() {
				@Override
				public void run() {
					l.onMemberInfoChanged(m);
				}
			});
		}
	}

	private void notifySns(final SnsService svc, final boolean connected) {
		final PPStatusListener l = listener;
		if (l != null) {
			post(new Runnable() {
				@Override
				public void run() {
					l.onSnsConnectStatusChanged(svc, connected);
				}
			});
		}
	}

	/**
	 * Resumes the device's session, or starts its guest account; after a logout it fails until
	 * the next log-in. The outcome goes to cb on the handler.
	 */
	public void autoLogin(final AutologinCallback cb) {
		final Platform.AutoLogin r;
		if (isIntentionalLogout()) {
			r = null;
		} else {
			r = Platform.get().autoLogin(client);
			if (r.grant != null) {
				startSession(r.grant);
			} else if (r.kind == Platform.AutoLogin.Kind.PASSWORD_NEEDED) {
				endSession();
			}
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (r == null) {
					cb.onFail(new ApiFailException(ErrorCode.API_ERR_AUTH_MEMBER, null));
					return;
				}
				switch (r.kind) {
				case SUCCESS:
					cb.onLoginSuccess(r.grant.member);
					break;
				case ADULT_CHECK:
					cb.onAdultAuthRequired(r.grant.member);
					break;
				case PASSWORD_NEEDED:
					cb.onPasswdNeeded(r.email, r.lastLogin, String.valueOf(r.memberId));
					break;
				default:
					cb.onFail(r.error);
				}
			}
		});
	}

	/** merge: take the device's guest account into the member (after the platform asked for it). */
	public AsyncTask<?, Integer, ?> login(ApiCallback<Member> cb, final String email, final String password, final boolean merge) {
		return request(cb, "/members/login", () -> startSession(Platform.get().login(client, email, password, merge)));
	}

	public AsyncTask<?, Integer, ?> register(ApiCallback<RegisterResult> cb, final String email, final String nickname, final String password) {
		return request(cb, "/members", () -> {
			Platform.Grant g = Platform.get().register(client, email, nickname, password);
			return new RegisterResult(startSession(g), g.apps);
		});
	}

	public void logout(ApiCallback<Boolean> cb) {
		request(cb, "/members/logout", () -> {
			Platform.get().logout(client);
			endSession();
			prefs.edit().putBoolean("intentional_logout", true).commit();
			final PPStatusListener l = listener;
			if (l != null) {
				post(new Runnable() {
					@Override
					public void run() {
						l.onLogout();
					}
				});
			}
			return true;
		});
	}

	public void checkDuplicate(ApiCallback<MemberAttirbuteDupCheckResult> cb, final MemberAttribute attr, final String value) {
		request(cb, "/members/check", () -> Platform.get().checkDuplicate(client, attr, value));
	}

	public void checkPassword(ApiCallback<Boolean> cb, final String password) {
		request(cb, "/members/@self/password", () -> Platform.get().checkPassword(client, password));
	}

	public AsyncTask<?, Integer, ?> resetPassword(ApiCallback<Boolean> cb, final String email) {
		return request(cb, "/members/password/reset", () -> Platform.get().resetPassword(client, email));
	}

	public AsyncTask<?, Integer, ?> authAdult(ApiCallback<Member> cb, final String name, final String ssn1, final String ssn2) {
		return request(cb, "/members/@self/adult", () -> {
			Member m = Platform.get().authAdult(client, name, ssn1, ssn2);
			loginMember = m;
			return m;
		});
	}

	/** A member's profile; an id below 1 means the signed-in member. */
	public void getMember(ApiCallback<MemberInfo> cb, final long memberId) {
		request(cb, "/members/" + memberId, () -> Platform.get().social.memberInfo(client, memberId));
	}

	public void updateMemberAttr(ApiCallback<Boolean> cb, final MemberAttribute attr, final String value, final String password) {
		request(cb, "/members/@self/" + attr, () -> {
			memberChanged(Platform.get().updateMemberAttr(client, attr, value, password));
			return true;
		});
	}

	public void updateFeeling(ApiCallback<Boolean> cb, final String feeling) {
		request(cb, "/members/@self/feeling", () -> {
			memberChanged(Platform.get().updateFeeling(client, feeling));
			return true;
		});
	}

	public void updateFriendAccept(ApiCallback<Boolean> cb, final String code) {
		request(cb, "/members/@self/friend_accept", () -> {
			memberChanged(Platform.get().updateFriendAccept(client, code));
			return true;
		});
	}

	/** Uploads the picture at path: the platform keeps a copy and serves it as the profile picture. */
	public void uploadProfileImage(ApiCallback<Boolean> cb, final String path) {
		request(cb, "/members/@self/image", () -> {
			File src = path == null ? null : new File(path);
			if (src == null || !src.isFile()) {
				throw new ApiFailException(ErrorCode.API_ERR_REQ_WRONG, Collections.singletonMap("field", "image"));
			}
			File dir = new File(ctx.getFilesDir(), "brareno_platform");
			dir.mkdirs();
			File dst = new File(dir, "profile_" + getMemerId() + "_" + System.currentTimeMillis() + ".png");
			copy(src, dst);
			memberChanged(Platform.get().setProfileImage(client, "file://" + dst.getAbsolutePath()));
			return true;
		});
	}

	private static void copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/** Ends this device's session on the platform (no more pushes for it). */
	public boolean unregisterDevice(ApiCallback<Boolean> cb) {
		request(cb, "/devices/@self", () -> {
			boolean r = Platform.get().unregisterDevice(client);
			endSession();
			return r;
		});
		return true;
	}

	// ---- SNS -----------------------------------------------------------------------------------

	public void registerSnsToken(ApiCallback<Boolean> cb, final SnsServiceToken token) {
		request(cb, "/members/@self/sns", () -> {
			Platform.get().registerSnsToken(client, token);
			snsConnected.add(token.service);
			notifySns(token.service, true);
			return true;
		});
	}

	public void unregisterSnsToken(ApiCallback<Boolean> cb, final SnsService svc) {
		request(cb, "/members/@self/sns/" + svc, () -> {
			boolean r = Platform.get().unregisterSnsToken(client, svc);
			snsConnected.remove(svc);
			notifySns(svc, false);
			return r;
		});
	}

	public AsyncTask<UrlRequest<SnsServiceToken, String>, Integer, SnsServiceToken> getTwitterToken(ApiCallback<SnsServiceToken> cb, final String id,
			final String password) {
		return request(cb, "/sns/twt/token", () -> Platform.get().twitterToken(client, id, password));
	}

	public boolean writeOnSns(ApiCallback<Boolean> cb, final SnsService svc, final String text) {
		request(cb, "/sns/" + svc + "/feed", () -> Platform.get().social.post(client, svc, text));
		return true;
	}

	public void inviteSnsFriend(ApiCallback<Boolean> cb, final SnsService svc, final String snsUserSrl, final String text) {
		request(cb, "/sns/" + svc + "/invite", () -> Platform.get().social.invite(client, svc, snsUserSrl, text));
	}

	public void listExternPPMember(ApiCallback<PagingList<MemberInfo>> cb, final SnsService svc, final PagingParam pp) {
		request(cb, RequestFactory.EXTERN_PP_USERS, () -> Platform.get().social.snsMembers(client, svc, pp));
	}

	public void listExternNonPPMember(ApiCallback<PagingList<SnsRegInfo>> cb, final SnsService svc, final PagingParam pp) {
		request(cb, RequestFactory.EXTERN_NON_PP_USERS, () -> Platform.get().social.snsOthers(client, svc, pp));
	}

	// ---- friends and members ---------------------------------------------------------------------

	/** Friends who play the app (-1: this app). */
	public boolean getGameFriendList(ApiCallback<PagingList<Friend>> cb, final long appId, final PagingParam pp) {
		request(cb, RequestFactory.MEMBER_APP_FRNDS, () -> Platform.get().social.gameFriends(client, appId, pp));
		return true;
	}

	public void listFriends(ApiCallback<PagingList<Friend>> cb, final PagingParam pp) {
		request(cb, RequestFactory.FRNDS, () -> Platform.get().social.listFriends(client, pp));
	}

	public void listFriendsOfFriends(ApiCallback<PagingList<Friend>> cb, final long friendId, final PagingParam pp) {
		request(cb, RequestFactory.FRND_FRNDS, () -> Platform.get().social.friendsOfFriend(client, friendId, pp));
	}

	public void getRecommFriendList(ApiCallback<PagingList<BasicMember>> cb, final String snsCd, final PagingParam pp) {
		request(cb, RequestFactory.EXTERN_RECOMM_PP_FRIENDS, () -> Platform.get().social.recommended(client, snsCd, pp));
	}

	public void getFrndReqList(ApiCallback<PagingList<FriendRequest>> cb, final PagingParam pp) {
		request(cb, RequestFactory.FRND_REQUEST_LIST, () -> Platform.get().social.requests(client, pp));
	}

	public void acceptFriendRequest(ApiCallback<Boolean> cb, final long memberId) {
		request(cb, "/friends/requests/" + memberId + "/accept", () -> Platform.get().social.accept(client, memberId));
	}

	public void denyFriendRequest(ApiCallback<Boolean> cb, final long memberId) {
		request(cb, "/friends/requests/" + memberId + "/deny", () -> Platform.get().social.deny(client, memberId));
	}

	public void sendFriendRequest(ApiCallback<Boolean> cb, final long memberId) {
		request(cb, "/friends/requests", () -> Platform.get().social.sendRequest(client, memberId).isResult());
	}

	public void friendRequestDetail(ApiCallback<FriendRequestResult> cb, final long memberId) {
		request(cb, "/friends/requests", () -> Platform.get().social.sendRequest(client, memberId));
	}

	public void deleteFriend(ApiCallback<Boolean> cb, final long memberId) {
		request(cb, "/friends/" + memberId, () -> Platform.get().social.deleteFriend(client, memberId));
	}

	/** option: "nickname", "email" or "all". */
	public boolean searchMembers(ApiCallback<PagingList<MemberInfo>> cb, final String keyword, final String option, final PagingParam pp, final long sex) {
		request(cb, "/members/search", () -> Platform.get().social.search(client, keyword, option, pp, sex));
		return true;
	}

	public boolean listMembers(final long[] memberIds, ApiCallback<List<MemberInfo>> cb) {
		request(cb, "/members", () -> Platform.get().social.members(client, memberIds));
		return true;
	}

	// ---- apps ----------------------------------------------------------------------------------

	public void getAppList(ApiCallback<PagingList<App>> cb, final PagingParam pp) {
		request(cb, RequestFactory.APPS, () -> Platform.get().social.appList(client, pp));
	}

	/** The apps a member played (-1: the signed-in member). */
	public void getMemberAppList(ApiCallback<PagingList<App>> cb, final long memberId, final PagingParam pp) {
		request(cb, RequestFactory.MEMBER_APPS, () -> Platform.get().social.memberApps(client, memberId, pp));
	}

	public void getCommonGameList(ApiCallback<PagingList<App>> cb, final long friendId, final PagingParam pp) {
		request(cb, RequestFactory.FRND_APPS, () -> Platform.get().social.friendApps(client, friendId, "@common", pp));
	}

	public void getExclusiveGameList(ApiCallback<PagingList<App>> cb, final long friendId, final PagingParam pp) {
		request(cb, RequestFactory.FRND_APPS, () -> Platform.get().social.friendApps(client, friendId, "@friendonly", pp));
	}

	// ---- messages ------------------------------------------------------------------------------

	public void listMsgFrnds(ApiCallback<PagingList<Friend>> cb, final PagingParam pp) {
		request(cb, "/messages", () -> Platform.get().social.messageFriends(client, pp));
	}

	/** The thread with a friend, the page before the given time (null: the latest). */
	public void getMessage(ApiCallback<Messages> cb, final long friendId, final Date before) {
		request(cb, "/messages/" + friendId, () -> Platform.get().social.thread(client, friendId, before));
	}

	public void sendMessage(ApiCallback<Boolean> cb, final long friendId, final String text) {
		sendMessage(cb, friendId, text, config.appId);
	}

	public void sendMessage(ApiCallback<Boolean> cb, final long friendId, final String text, final long appId) {
		request(cb, "/messages/" + friendId, () -> Platform.get().social.send(client, friendId, text, appId));
	}

	// ---- leaderboards --------------------------------------------------------------------------

	/** This app's boards; the category is not used by the platform. */
	public void getLeaderboards(ApiCallback<List<LeaderboardMenu>> cb, final String category) {
		request(cb, RequestFactory.APP_LB_LIST, () -> Platform.get().boards.menus(client, config.appId));
	}

	public boolean postScore(final ScorePostParam param, ApiCallback<ScorePostResult> cb) {
		request(cb, "/apps/" + config.appId + "/leaderboards/" + param.boardSrl + "/scores",
				() -> Platform.get().boards.post(client, param.boardSrl, param.score));
		return true;
	}

	public void listLeaderboardRankInGlobal(ApiCallback<Scores> cb, final LeaderboardParam param, final PagingParam pp) {
		request(cb, RequestFactory.APP_LB_GLOBAL_LOGIN, () -> Platform.get().boards.global(client, param, pp));
	}

	public boolean listLeaderboardRankInFriends(ApiCallback<Scores> cb, final LeaderboardParam param, final PagingParam pp) {
		request(cb, RequestFactory.APP_LB_FRIEND, () -> Platform.get().boards.friends(client, param, pp));
		return true;
	}

	/** The next page of the friends view. */
	public void listFriendRanking(ApiCallback<Scores> cb, final LeaderboardParam param, final PagingParam pp) {
		listLeaderboardRankInFriends(cb, param, pp);
	}

	/** The rankers within range places of the member. */
	public boolean listLeaderboardRankForMeInGlobal(ApiCallback<List<Ranker>> cb, final LeaderboardParam param, final long range) {
		request(cb, RequestFactory.APP_LB_GLOBAL_LOGIN, () -> Platform.get().boards.aroundMe(client, param, range, false));
		return true;
	}

	public boolean listLeaderboardRankForMeInFriends(ApiCallback<List<Ranker>> cb, final LeaderboardParam param, final long range) {
		request(cb, RequestFactory.APP_LB_FRIEND, () -> Platform.get().boards.aroundMe(client, param, range, true));
		return true;
	}

	public void listDistrict(ApiCallback<List<District>> cb) {
		request(cb, "/areas", () -> Platform.get().content.districts(client));
	}

	public void listCounty(ApiCallback<List<District>> cb, final long districtSrl) {
		request(cb, "/areas/" + districtSrl, () -> Platform.get().content.counties(client, districtSrl));
	}

	// ---- achievements, quests, missions ------------------------------------------------------------

	public void getAchievements(ApiCallback<List<Achievement>> cb, final long appId) {
		request(cb, RequestFactory.APP_ACHV_LIST_LOGIN, () -> Platform.get().content.achievements(client, appId));
	}

	public boolean postAchivement(final long achievementId, final Achievement.Status status, ApiCallback<Achievement> cb) {
		request(cb, "/apps/" + config.appId + "/achievements/" + achievementId, () -> Platform.get().content.post(client, achievementId, status));
		return true;
	}

	public boolean getMemberAppInfo(ApiCallback<MemberAppInfo> cb) {
		request(cb, RequestFactory.MEMBER_APP_INFO, () -> Platform.get().content.memberAppInfo(client, "@self", config.appId));
		return true;
	}

	public boolean listQuestgroups(ApiCallback<List<QuestGroup>> cb) {
		request(cb, "/quests/groups", () -> Platform.get().content.questGroups(client));
		return true;
	}

	public boolean listQuests(final Long questGroupId, final QuestRepeatType repeatType, final QuestCompleteType completeType, ApiCallback<List<Quest>> cb) {
		request(cb, "/quests", () -> Platform.get().content.quests(client, questGroupId, repeatType, completeType));
		return true;
	}

	public boolean getQuest(final long questId, ApiCallback<Quest> cb) {
		request(cb, "/quests/" + questId, () -> Platform.get().content.quest(client, questId));
		return true;
	}

	public boolean completeQuest(final long questId, final QuestCompleteType type, final long count, final String extra, ApiCallback<Quest> cb) {
		request(cb, "/quests/" + questId + "/complete", () -> Platform.get().content.complete(client, questId, type, count, extra));
		return true;
	}

	public boolean completeQuests(final long[] questIds, final QuestCompleteType type, final long count, final String extra, ApiCallback<List<Quest>> cb) {
		request(cb, "/quests/complete", () -> {
			List<Quest> l = new ArrayList<Quest>();
			for (long id : questIds) {
				l.add(Platform.get().content.complete(client, id, type, count, extra));
			}
			return l;
		});
		return true;
	}

	public void listMissions(ApiCallback<PagingList<Mission>> cb, final PagingParam pp) {
		request(cb, "/missions", () -> Platform.get().content.missions(client, pp));
	}

	// ---- notices and banners -------------------------------------------------------------------

	public void listNotices(ApiCallback<PagingList<Notice>> cb, final PagingParam pp) {
		request(cb, RequestFactory.APP_NOTICES, () -> Platform.get().content.notices(client, config.appId, pp));
	}

	/** "@recent" or a notice's serial. */
	public void getNotice(ApiCallback<Notice> cb, final String noticeId) {
		request(cb, RequestFactory.APP_NOTICES + "/" + noticeId, () -> Platform.get().content.notice(client, noticeId));
	}

	public void listPromotionBanners(ApiCallback<List<AppBanner>> cb) {
		request(cb, "/apps/" + config.appId + "/banners", () -> {
			promotionBanners = Platform.get().content.promotionBanners(client);
			return promotionBanners;
		});
	}

	private void refreshPromotionBanners() {
		try {
			promotionBanners = Platform.get().content.promotionBanners(client);
		} catch (ApiFailException e) {
			// An app the platform does not know has no banners; its requests fail on their own.
			promotionBanners = new ArrayList<AppBanner>();
		}
	}

	// ---- storage -------------------------------------------------------------------------------

	public boolean saveValueToStorage(final String key, final String value, final Storage.StorageType type, ApiCallback<Boolean> cb) {
		request(cb, "/storage/" + type + "/" + key, () -> Platform.get().content.save(client, key, value, type));
		return true;
	}

	/** owner: a member id (MEMBER) or an app id (APP); below 1 the caller's own. */
	public boolean getValueFromStorage(final Storage.StorageType type, final long owner, final String key, ApiCallback<Storage> cb) {
		request(cb, "/storage/" + type + "/" + owner + "/" + key, () -> Platform.get().content.value(client, type, owner, key));
		return true;
	}

	public boolean listKeysFromStorage(final Storage.StorageType type, ApiCallback<List<String>> cb) {
		request(cb, "/storage/" + type, () -> Platform.get().content.keys(client, type));
		return true;
	}

	// ---- composite requests ----------------------------------------------------------------------

	/**
	 * Answers each item under its key, typed as its request's answer. With
	 * shouldAllRequestSuccess (the default) the first failing item fails the whole request.
	 * commonParams, when given, go with every item.
	 */
	public void executeCompositeReq(ApiCallback<Map<String, CompositeRespItem>> cb, final CompositeUrlRequest req, final Map<String, Object> commonParams) {
		request(cb, "/composite", () -> {
			Map<String, CompositeRespItem> answers = new LinkedHashMap<String, CompositeRespItem>();
			for (CompositeReqItem item : req.getReqItems()) {
				Map<String, Object> params = new LinkedHashMap<String, Object>(item.params);
				if (commonParams != null) {
					params.putAll(commonParams);
				}
				try {
					answers.put(item.key, new CompositeRespItem(item.key, answer(item.url, params), null));
				} catch (Exception e) {
					if (req.isShouldAllRequestSuccess()) {
						throw e;
					}
					answers.put(item.key, new CompositeRespItem(item.key, null, e));
				}
			}
			return answers;
		});
	}

	private static PagingParam paging(Map<String, Object> p) {
		return new PagingParam(number(p.get("start"), 0), number(p.get("size"), PagingParam.DEFAULT_SIZE));
	}

	private static long number(Object o, long dflt) {
		return o == null ? dflt : Long.parseLong(o.toString());
	}

	private static String text(Object o) {
		return o == null ? null : o.toString();
	}

	private long appIdOf(Map<String, Object> p) {
		return number(p.get("app_id"), config.appId);
	}

	/** One item of a composite request. */
	private Object answer(String url, Map<String, Object> p) throws Exception {
		Platform pf = Platform.get();
		switch (url) {
		case RequestFactory.APPS:
			return pf.social.appList(client, paging(p));
		case RequestFactory.APP_INFO:
			for (App a : pf.social.appList(client, new PagingParam(0, Integer.MAX_VALUE)).getList()) {
				if (a.getAppId() == appIdOf(p)) {
					return a;
				}
			}
			throw new ApiFailException(ErrorCode.API_ERR_REQ_WRONG, Collections.singletonMap("reason", "no app " + appIdOf(p)));
		case RequestFactory.APP_NOTICES:
			return pf.content.notices(client, appIdOf(p), paging(p));
		case RequestFactory.APP_LB_LIST:
			return pf.boards.menus(client, appIdOf(p));
		case RequestFactory.APP_LB_GLOBAL_LOGIN:
			return pf.boards.global(client, LeaderboardParam.fromMap(p), paging(p));
		case RequestFactory.APP_LB_FRIEND:
			return pf.boards.friends(client, LeaderboardParam.fromMap(p), paging(p));
		case RequestFactory.APP_ACHV_LIST_LOGIN:
			return pf.content.achievements(client, appIdOf(p));
		case RequestFactory.APP_COMPARE_FRND:
			return pf.content.compare(client, number(p.get("member_id"), -1), appIdOf(p));
		case RequestFactory.MEMBER_INFO:
			return pf.social.memberInfo(client, "@self".equals(p.get("member_id")) ? -1 : number(p.get("member_id"), -1));
		case RequestFactory.MEMBER_APPS:
			return pf.social.memberApps(client, -1, paging(p));
		case RequestFactory.MEMBER_APP_INFO:
			return pf.content.memberAppInfo(client, text(p.get("member_id")), appIdOf(p));
		case RequestFactory.MEMBER_APP_FRNDS:
			return pf.social.gameFriends(client, appIdOf(p), paging(p));
		case RequestFactory.FRNDS:
			return pf.social.listFriends(client, paging(p));
		case RequestFactory.FRND_INFO:
			return pf.social.friendInfo(client, number(p.get("frnd_id"), -1));
		case RequestFactory.FRND_APPS:
			return pf.social.friendApps(client, number(p.get("frnd_id"), -1), text(p.get("selector")), paging(p));
		case RequestFactory.FRND_FRNDS:
			return pf.social.friendsOfFriend(client, number(p.get("frnd_id"), -1), paging(p));
		case RequestFactory.FRND_REQUEST_LIST:
			return pf.social.requests(client, paging(p));
		case RequestFactory.MSG_COUNT:
			return pf.social.unreadCount(client, text(p.get("friend_id")));
		case RequestFactory.MISC_BANNERS:
			return pf.content.platformBanners(client);
		case RequestFactory.EXTERN_PP_USERS:
			return pf.social.snsMembers(client, snsOf(p), paging(p));
		case RequestFactory.EXTERN_NON_PP_USERS:
			return pf.social.snsOthers(client, snsOf(p), paging(p));
		case RequestFactory.EXTERN_RECOMM_PP_FRIENDS:
			return pf.social.recommended(client, text(p.get("sns_cd")), paging(p));
		default:
			throw new ApiFailException(ErrorCode.API_ERR_REQ_WRONG, Collections.singletonMap("reason", "no request " + url));
		}
	}

	private static SnsService snsOf(Map<String, Object> p) {
		for (SnsService s : SnsService.values()) {
			if (s.name().equals(text(p.get("sns_cd")))) {
				return s;
			}
		}
		return null;
	}

	// ---- products and payments (unpaid unless a test lets purchases go through) --------------------------

	public void listProducts(ApiCallback<List<AppProduct>> cb) {
		request(cb, "/apps/" + config.appId + "/products", () -> Platform.get().store.products(client, null));
	}

	public void listProductsByCategory(final String category, ApiCallback<List<AppProduct>> cb) {
		request(cb, "/apps/" + config.appId + "/products?category=" + category, () -> Platform.get().store.products(client, category));
	}

	public void getProduct(final long productId, ApiCallback<AppProduct> cb) {
		request(cb, "/apps/" + config.appId + "/products/" + productId, () -> Platform.get().store.product(client, productId));
	}

	public void getVaProduct(final long productId, ApiCallback<VaProduct> cb) {
		request(cb, "/apps/" + config.appId + "/vaproducts/" + productId, () -> Platform.get().store.vaProduct(client, productId));
	}

	public void listGameCurrencyProducts(ApiCallback<List<VaProduct>> cb) {
		request(cb, "/apps/" + config.appId + "/vaproducts", () -> Platform.get().store.vaProducts(client, null));
	}

	public void listGameCurrencyProductsByCategory(final String category, ApiCallback<List<VaProduct>> cb) {
		request(cb, "/apps/" + config.appId + "/vaproducts?category=" + category, () -> Platform.get().store.vaProducts(client, category));
	}

	public void checkFirstPayment(ApiCallback<PaymentRequestInfo> cb, final long productId, final boolean isAppProduct) {
		request(cb, "/payments/check", () -> Platform.get().store.checkFirstPayment(client, productId, isAppProduct));
	}

	public void checkFirstPaymentWithFingerprint(ApiCallback<PaymentRequestInfo> cb, final long productId, final String payType, final String tid) {
		request(cb, "/payments/check", () -> Platform.get().store.checkFirstPaymentWithFingerprint(client, productId, payType, tid));
	}

	public void processIdPayment(ApiCallback<ProductBase> cb, final String payType, final long productId, final String password, final String tid,
			final String gameAuth, final long toMemberId) {
		request(cb, "/payments/id", () -> Platform.get().store.processIdPayment(client, payType, productId, password, tid, gameAuth, toMemberId));
	}

	public boolean completeTransaction(ApiCallback<Boolean> cb, final String tid, final String checkSum) {
		request(cb, "/payments/" + tid + "/complete", () -> Platform.get().store.completeTransaction(client, tid, checkSum));
		return true;
	}

	public boolean getTransaction(ApiCallback<Payment> cb, final String tid) {
		request(cb, "/payments/" + tid, () -> Platform.get().store.transaction(client, tid));
		return true;
	}

	public boolean listTransactions(ApiCallback<List<Payment>> cb) {
		request(cb, "/payments", () -> Platform.get().store.transactions(client, false));
		return true;
	}

	public boolean listIncompleteTransactions(ApiCallback<List<Payment>> cb) {
		request(cb, "/payments?status=INCOMPLETE", () -> Platform.get().store.transactions(client, true));
		return true;
	}

	public boolean consumeProduct(final long purchaseSeq, final long timestamp, ApiCallback<PurchaseResultLog> cb) {
		request(cb, "/inventory/" + purchaseSeq, () -> Platform.get().store.consume(client, purchaseSeq, timestamp));
		return true;
	}

	public boolean listInventoryItems(ApiCallback<Map<String, List<PurchaseResultLog>>> cb) {
		request(cb, "/inventory", () -> Platform.get().store.inventory(client));
		return true;
	}

	public void getGoogleIAPRequestInfo(final long productSeq, final String tid, final String sku, final ProductBase.ProductType type, final long price,
			ApiCallback<GoogleIAPRequest> cb) {
		request(cb, "/payments/google", () -> Platform.get().store.googleRequest(client, productSeq, tid, sku, type, price));
	}

	/** Synchronous: Google Play's confirmation of the transaction. */
	public GoogleIAPResult registerProductOfGooglePlayMarket(String tid, String signature) throws PPException {
		return Platform.get().store.googleRegister(client, tid, signature);
	}

	public void registerProductOfTstore(ApiCallback<AppProduct> cb, final String tid, final String productCode, final String price, final String currency) {
		request(cb, "/payments/tstore", () -> (AppProduct) Platform.get().store.tstore(client, tid, productCode, price, currency, true));
	}

	public void registerGameCurrencyProductOfTstore(ApiCallback<VaProduct> cb, final String tid, final String productCode, final String price,
			final String currency, final long amount) {
		request(cb, "/payments/tstore", () -> (VaProduct) Platform.get().store.tstore(client, tid, productCode, price, currency, false));
	}

	public void purchaseProductsSingleId(final long productSeq, final long targetSeq, final int amount, final String tid, final String checkSum,
			ApiCallback<List<PurchaseResultLog>> cb) {
		request(cb, "/purchases", () -> Platform.get().store.purchase(client, productSeq, new long[] { targetSeq }, amount, tid));
	}

	public void purchaseProductsSingleId(final long productSeq, final long targetSeq, final String tid, final String checkSum, ApiCallback<PurchaseResultLog> cb) {
		request(cb, "/purchases", () -> Platform.get().store.purchase(client, productSeq, new long[] { targetSeq }, 1, tid).get(0));
	}

	public void purchaseProductsMultiId(final long productSeq, final long[] targetSeqs, final String tid, final String checkSum,
			ApiCallback<List<PurchaseResultLog>> cb) {
		request(cb, "/purchases", () -> Platform.get().store.purchase(client, productSeq, targetSeqs, 1, tid));
	}

	public void purchaseGameCurrencyProduct(ApiCallback<VaProduct> cb, final long productSeq, final String tid, final long targetSeq) {
		request(cb, "/vapurchases", () -> Platform.get().store.purchaseVa(client, productSeq, tid, targetSeq));
	}

	public boolean listGameCurrencyProductTransactions(final long productId, final PagingParam pp, ApiCallback<PagingList<VaChargeHistory>> cb) {
		request(cb, "/vaaccounts/charges", () -> Platform.get().store.charges(client, productId, pp));
		return true;
	}

	public boolean listAccounts(ApiCallback<List<VaAccount>> cb) {
		request(cb, "/vaaccounts", () -> Platform.get().store.accounts(client));
		return true;
	}

	public boolean deductAccount(ApiCallback<VaAccount> cb, final long productId, final long price, final long count, final long value, final String contents) {
		request(cb, "/vaaccounts/deduct", () -> Platform.get().store.deduct(client, productId, price, count, value, contents));
		return true;
	}
}
