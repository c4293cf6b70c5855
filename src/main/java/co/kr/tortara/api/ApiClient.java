/*
 * Talks to the game's HTTP API and caches what comes back. Each public call builds an ApiRequest
 * for the host address from Natives and adds sid and did, and usually the session token sinfo. The
 * JSON reply goes through a parse helper that reads api.common and hands back api.items only when
 * result_code is 1000. Those helpers leave resultCode, resultMemo, warningMessage and version on
 * the shared instance, so callers read getResultCode or getWarningMessage after a failed call.
 * loadDeviceId should run before requests so did is filled, and login, loginWithEmail, register or
 * migrateAccount must store a sinfo token before the account calls guarded by hasSession can
 * proceed. Fetched user balances, premiums, coupons, badges, achievements and chart ranks are kept
 * in fields or copied into GameConstants, RuntimeState and PlaySettings, and several loaders also
 * save the offline cache.
 */
package co.kr.tortara.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;

import co.kr.tortara.cache.PremiumSongStore;
import co.kr.tortara.cache2.DateFormatter;
import co.kr.tortara.cache2.OfflineModeManager;
import co.kr.tortara.game.api.StoreItemPage;
import co.kr.tortara.ingame.Natives;
import co.kr.tortara.codec.JsonCodec;
import co.kr.tortara.tapsonic.AppContext;
import co.kr.tortara.tapsonic.GameConstants;
import co.kr.tortara.tapsonic.PlaySettings;
import co.kr.tortara.tapsonic.RuntimeState;
import co.kr.tortara.util.ApiRequest;
import co.kr.tortara.util.Base642;
import co.kr.tortara.util.DialogUtil;
import co.kr.tortara.util.NumberFormatter;
import co.kr.tortara.util.XteaCipher;
import co.kr.tortara.util.EnvConfig;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiClient
{
	/**
	 * Filled by getInstance on first use; every later call returns this same object.
	 */
	public static ApiClient instance;
	/**
	 * Page length used by the coupon and premium-track loaders; a page returning fewer than 30
	 * entries ends their paging loop.
	 */
	private final int pageSize = 30;
	private int status = 0;
	private String deviceId = null;
	/**
	 * Session token returned by the login-type calls; null means no session, which makes
	 * hasSession fail and the guarded calls skip their request.
	 */
	private String sessionInfo = null;
	private int revision = 0;
	/**
	 * 1000 means the server accepted the last call, -2000 is set here for a missing reply or a
	 * parse or JSON failure, -3000 for a missing session, and any other value is the server's own
	 * code.
	 */
	private int resultCode = 1000;
	private String resultMemo = "";
	/**
	 * Text of a server memo that began with WARNING:, with that prefix removed; emptied on every
	 * parseItemsObject or parseMapResponse call so it only reflects the latest reply.
	 */
	private String warningMessage = "";
	private final UserInfo userInfo = new UserInfo();
	/**
	 * Can be null between loads; loadPremiumTracks and getPremiumTracks replace it wholesale
	 * rather than editing it in place.
	 */
	private ArrayList<PremiumTrack> premiumTracks = new ArrayList<PremiumTrack>();
	
	// item
	private final ArrayList<ItemSummary> premiums = new ArrayList<ItemSummary>();
	/**
	 * Stays null until loadTrackEvents runs, which is why findTrackEvent checks for null before
	 * searching.
	 */
	private ArrayList<PlayStats> trackEvents = null;
	/**
	 * Badge ids from loadShopBadges; removeShopBadge drops one entry and resyncs
	 * GameConstants.shopBadgeCount to the list size.
	 */
	private final ArrayList<Integer> shopBadgeIds = new ArrayList<Integer>();
	/**
	 * Loaded once by loadCoupons; while non-empty it is returned as is, without a new request.
	 */
	private final ArrayList<Coupon> coupons = new ArrayList<Coupon>();
	private ArrayList<ItemBombProduct> sonicBlasts = new ArrayList<ItemBombProduct>();
	
	// bugs sdk
	private String version = null;
	
	/**
	 * Only handed out by getStore; nothing here fills it.
	 */
	private final LeaderboardIds store = new LeaderboardIds();
	/**
	 * Maps a track's tiid to its chart rank; loadChart clears and rebuilds it on every call.
	 */
	private final HashMap<Integer, Integer> trackRanks = new HashMap<Integer, Integer>();
	private int chartId;
	private String pushToken = "";
	/**
	 * Keyed by achievement id; holds pattern achievements from loadAchievements plus any entries
	 * getAchievement creates on demand.
	 */
	private final HashMap<Integer, Achievement2> completedAchievements = new HashMap<Integer, Achievement2>(9216);
	/**
	 * High-score achievements from loadAchievements, keyed by id.
	 */
	private final HashMap<Integer, Achievement2> pendingAchievements = new HashMap<Integer, Achievement2>(9216);
	/**
	 * Sum of the values loadAchievements last added to GameConstants.achievementPoint, kept so the
	 * next load can subtract it first instead of counting the same achievements twice.
	 */
	private static int loadedAchievementPoint = 0;
	
	/**
	 * Native calls keep their own result memo, so after each one this shows it in a warning dialog
	 * when it starts with WARNING:; the whole memo, prefix included, is passed on.
	 */
	private static void logNativeWarning()
	{
		if (Natives.NativeGetBugsLastResultMemo().startsWith("WARNING:")) {
			DialogUtil.showWarning(Natives.NativeGetBugsLastResultMemo());
		}
	}

	/**
	 * When there is no session token it records -3000 in resultCode and returns false; the calling
	 * method then skips its request and returns its failure value.
	 */
	private boolean hasSession()
	{
		boolean ok = true;
		if (null == sessionInfo)
		{
			ok = false;
			resultCode = -3000;
		}
		return ok;
	}

	/**
	 * Creates the shared client on the first call and returns that same object afterwards.
	 */
	public static ApiClient getInstance()
	{
		if (null == instance)
		{
			instance = new ApiClient();
		}
		return instance;
	}
	
	@SuppressWarnings("unchecked")
	private Map<String, Object> parseMapResponse(final Map<String, Object> resultMap)
	{
		Map<String, Object> itemsMap = null;
		try
		{
			final Map<String, Object> apiMap = (Map<String, Object>) resultMap.get("api");
			final Map<String, Object> commonMap = (Map<String, Object>) apiMap.get("common");
			resultMemo = (String) commonMap.get("result_memo");
			warningMessage = "";
			
			if (resultMemo.startsWith("WARNING:")) {
				// Offset 8 is the length of WARNING:, so only the text after the prefix is kept.
				warningMessage = resultMemo.substring(8, resultMemo.length());
			}
			
			resultCode = (Integer) commonMap.get("result_code");
			version = (String) commonMap.get("version");

			if (1000 == resultCode)
			{
				itemsMap = (Map<String, Object>) apiMap.get("items");
			}
		}
		catch (Exception exc)
		{
			resultCode = -2000;
			resultMemo = exc.toString();
		}
		return itemsMap;
	}
	
	/**
	 * did is whatever loadDeviceId stored, so it is null if that call failed or never ran.
	 */
	private void addCommonParams(final ApiRequest request)
	{
		request.addParam("sid", Natives.NativeGetSID());
		request.addParam("did", deviceId);
	}
	
	/**
	 * Posts to host/method with the common parameters, sinfo and every caller entry; a null map
	 * means no extra parameters. Returns the raw reply, or null when ApiRequest gets no JSON back.
	 */
	private JSONObject buildRequest(final String method, Map<String, String> params)
	{
		ApiRequest request = new ApiRequest();
		request.open(Natives.NativeGetHostAdderss() + "/" + method);
		addCommonParams(request);
		request.addParam("sinfo", sessionInfo);
		if (null == params)
		{
			params = new HashMap<String, String>();
		}
		for (String key : params.keySet())
		{
			request.addParam(key, params.get(key));
		}
		return request.requestJson();
	}
	
	/**
	 * Throws RequestException in two cases: no reply at all, where resultCode becomes -2000, or a
	 * reply whose result_code is not 1000, where resultCode keeps the server's code. Catch sites
	 * read getResultCode to tell them apart.
	 */
	private JSONObject requestItems(final String method, final Map<String, String> params) throws RequestException
	{
		final JSONObject json = buildRequest(method, params);
		if (null == json)
		{
			resultCode = -2000;
			throw new RequestException();
		}
		final JSONObject items = parseItemsObject(json);
		if (null == items)
		{
			throw new RequestException();
		}
		return items;
	}
	
	/**
	 * Same steps as buildRequest followed by requestItems, but takes the reply through
	 * ApiRequest.requestMap as a decoded Map. It throws RequestException on a missing reply
	 * (-2000) or a non-1000 result.
	 */
	private Map<String, Object> requestMap(final String method, Map<String, String> params) throws RequestException
	{
		ApiRequest request = new ApiRequest();
		request.open(Natives.NativeGetHostAdderss() + "/" + method);
		addCommonParams(request);
		request.addParam("sinfo", sessionInfo);
		if (null == params)
		{
			params = new HashMap<String, String>();
		}
		for (String key : params.keySet())
		{
			request.addParam(key, params.get(key));
		}
		final Map<String, Object> resultMap = request.requestMap();
		if (null == resultMap)
		{
			resultCode = -2000;
			throw new RequestException();
		}
		final Map<String, Object> itemsMap = parseMapResponse(resultMap);
		if (null == itemsMap)
		{
			throw new RequestException();
		}
		return itemsMap;
	}
	
	/**
	 * Reads api.common into resultMemo, warningMessage, resultCode and version, then returns
	 * api.items as an object only when resultCode is 1000. Any JSON error yields null with
	 * resultCode -2000 and the exception text as the memo.
	 */
	private JSONObject parseItemsObject(JSONObject json)
	{
		JSONObject items = null;
		try
		{
			final JSONObject api = json.getJSONObject("api");
			final JSONObject common = api.getJSONObject("common");
			
			resultMemo = common.getString("result_memo");
			warningMessage = "";
			
			if (resultMemo.startsWith("WARNING:")) {
				warningMessage = resultMemo.substring(8, resultMemo.length());
			}			
			resultCode = common.getInt("result_code");
			version = common.getString("version");

			if (resultCode == 1000)
			{
				items = api.getJSONObject("items");
			}
		}
		catch (Exception exc)
		{
			resultCode = -2000;
			resultMemo = exc.toString();
		}
		return items;
	}	
	
	/**
	 * For replies whose items is an array. Unlike parseItemsObject it refreshes neither version
	 * nor warningMessage, so those keep the values from an earlier call.
	 */
	private JSONArray parseItemsArray(JSONObject json)
	{		
		JSONArray items = null;
		try
		{
			JSONObject api;
			api = json.getJSONObject("api");
			final JSONObject common = api.getJSONObject("common");
			
			resultMemo = common.getString("result_memo");
			resultCode = common.getInt("result_code");			

			if (resultCode == 1000)
			{
				items = api.getJSONArray("items");
			}
		}
		catch (Exception exc)
		{
			resultCode = -2000;
			resultMemo = exc.toString();
		}
		return items;		
	}
	
	/**
	 * Plain alias for parseItemsArray, used by the coupon pager and requestArray.
	 */
	private JSONArray extractArray(final JSONObject json)
	{
		return parseItemsArray(json);
	}
	
	/**
	 * For replies shaped as items.list; it sets version but leaves warningMessage untouched.
	 */
	private JSONArray parseListArray(JSONObject json)
	{
		JSONArray items = null;
		try
		{
			JSONObject api;
			api = json.getJSONObject("api");
			final JSONObject common = api.getJSONObject("common");
			
			resultMemo = common.getString("result_memo");
			resultCode = common.getInt("result_code");			
			version = common.getString("version");

			if (resultCode == 1000)
			{
				items = api.getJSONObject("items").getJSONArray("list");
			}
		}
		catch (Exception exc)
		{
			resultCode = -2000;
			resultMemo = exc.toString();
		}
		return items;		
	}	
	
	/**
	 * Fetches one 1-based page of coupons of pageSize entries, without sinfo. Returns null on a
	 * missing reply, a non-1000 result or any field error, since one bad entry drops the whole
	 * page through the catch.
	 */
	private ArrayList<Coupon> fetchCoupons(final int page)
	{
		ArrayList<Coupon> result = null;
		try
		{
			final String url = Natives.NativeGetHostAdderss() + "/game/product/newcoupons";
			ApiRequest request = new ApiRequest();
			request.open(url);
			addCommonParams(request);
			request.addParam("page", Integer.toString(page));
			request.addParam("listcnt", Integer.toString(pageSize));
			final JSONObject json = request.requestJson();
			if (null == json)
			{
				resultCode = -2000;
			}
			else
			{
				final JSONArray items = extractArray(json);
				if (null != items)
				{
					final ArrayList<Coupon> list = new ArrayList<Coupon>(items.length());
					for (int i = 0; i < items.length(); i += 1)
					{
						final JSONObject jsonItem = items.getJSONObject(i);
						if (null == jsonItem)
						{
							break;
						}
						final Coupon coupon = new Coupon();
						coupon.pcid = jsonItem.getInt("pcid");
						coupon.title = jsonItem.getString("title");
						coupon.subTitle = jsonItem.getString("sub_title");
						coupon.desc = jsonItem.getString("desc");
						coupon.coupon = jsonItem.getInt("coupon");
						coupon.imageUrl1 = jsonItem.getString("image_url1");
						coupon.imageUrl2 = jsonItem.getString("image_url2");
						coupon.displayPrice = jsonItem.getString("display_price");
						coupon.discountRate = jsonItem.getString("discount_rate");
						// tstore_pcid is read only when that environment flag is on; otherwise
						// tstorePcid keeps its field default, which getCouponForTrack then
						// compares against.
						if (EnvConfig.isFlagOn("tstore"))
						{
							coupon.tstorePcid = jsonItem.getInt("tstore_pcid");
						}
						// Index i always equals the list's current size here, so this appends.
						list.add(i, coupon);
					}
					result = list;
				}
			}
		}
		catch (Exception exc)
		{
			resultCode = -2000;
		}
		return result;
	}
	
	/**
	 * Fetches one 1-based page of premium tracks from items.list, without sinfo; returns null on
	 * any request, result or field failure.
	 */
	private ArrayList<PremiumTrack> fetchPremiumTracks(final int page)
	{
		ArrayList<PremiumTrack> result = null;
		try
		{
			final String url = Natives.NativeGetHostAdderss() + "/game/product/premium";
			ApiRequest request = new ApiRequest();
			request.open(url);
			addCommonParams(request);
			request.addParam("page", Integer.toString(page));
			request.addParam("listcnt", Integer.toString(pageSize));
			final JSONObject json = request.requestJson();
			if (null == json)
			{
				resultCode = -2000;
			}
			else
			{
				final JSONArray items = parseListArray(json);
				if (null != items)
				{
					final ArrayList<PremiumTrack> list = new ArrayList<PremiumTrack>(items.length());
					for (int i = 0; i < items.length(); i += 1)
					{
						final JSONObject jsonItem = items.getJSONObject(i);
						if (null == jsonItem)
						{
							break;
						}
						final PremiumTrack track = new PremiumTrack();
						track.slid = jsonItem.getInt("slid");
						track.tiid = jsonItem.getInt("tiid");
						// single quotes are doubled for storing the names later
						track.trackName = jsonItem.getString("track_nm").replaceAll("'", "''");
						track.albumName = jsonItem.getString("album_nm").replaceAll("'", "''");
						track.artistName = jsonItem.getString("artist_nm").replaceAll("'", "''");
						// matches needs the whole string to be Y, so values such as y or YES give
						// false.
						track.markNew = jsonItem.getString("mark_new").matches("Y");
						track.markHot = jsonItem.getString("mark_hot").matches("Y");
						track.markSale = jsonItem.getString("mark_sale").matches("Y");
						track.coupon = jsonItem.getInt("coupon");
						track.orgCoupon = jsonItem.getString("org_coupon");
						track.salePercentage = jsonItem.getString("sale_percentage");
						track.listenUrl = jsonItem.getString("listen_url");
						track.imageUrl = jsonItem.getString("image_url");
						track.imageThumbUrl = jsonItem.getString("image_thumb_url");
						list.add(i, track);
					}
					result = list;
				}
			}
		}
		catch (Exception exc)
		{
			resultCode = -2000;
		}
		return result;
	}
	
	public final int getResultCode()
	{
		return resultCode;
	}
	
	/**
	 * Offline mode shows a localized label. Online, balances above 99999 are capped and shown with
	 * a plus sign, so 123456 becomes + followed by 99999 as formatted by NumberFormatter, while
	 * 500 is formatted as is.
	 */
	public final String getPointText()
	{
		if (OfflineModeManager.getInstance().isOfflineMode()) {
			return AppContext.getInstance().getString("OFFLINE_TOP_POINT");
		}
		
		final int money = userInfo.money;
		if (money > 99999) {
			return "+" + NumberFormatter.formatWithCommas(Integer.toString(99999));
		}
		
		return NumberFormatter.formatWithCommas(Integer.toString(money));
	}
	
	public final String getSessionInfo()
	{
		return sessionInfo;
	}
	
	public final ArrayList<ItemBombProduct> getSonicBlasts()
	{
		return sonicBlasts;
	}
	
	public final HashMap<Integer, Achievement2> getPendingAchievements()
	{
		return pendingAchievements;
	}
	
	public final String getVersion()
	{
		return version;
	}
	
	public final String getWarningMessage()
	{
		return warningMessage;
	}
	
	/**
	 * Copies the feed campaign settings into RuntimeState. The total reward is coupon times
	 * maximum count, for example 5 and 3 give 15. Success needs all six keys; a missing key stops
	 * there and leaves the fields set before it already written.
	 */
	public final boolean loadFeedInfo()
	{
		boolean success = false;
		final String url = Natives.NativeGetHostAdderss() + "/game/feed/check";
		ApiRequest request = new ApiRequest();
		request.open(url);
		addCommonParams(request);
		request.addParam("sinfo", sessionInfo);
		final JSONObject json = request.requestJson();
		if (null == json)
		{
			resultCode = -2000;
		}
		else
		{
			final JSONObject items = parseItemsObject(json);
			if (null != items)
			{
				try
				{
					// Both dates are divided by 1000 before they are stored.
					RuntimeState.startTime = (items.getLong("startDate") / 1000);
					RuntimeState.endTime = (items.getLong("endDate") / 1000L);
					RuntimeState.feedRewardTotal = items.getInt("feedRewardCoupon") * items.getInt("feedRewardMaxCnt");
					RuntimeState.feedRewardCoupon = items.getInt("feedRewardCoupon");
					RuntimeState.feedPayoutCount = items.getInt("feedPayOutCnt");
					RuntimeState.feedCheckCount = items.getInt("feedCheckTime");
					success = true;
				}
				catch (JSONException e) {
				}
			}
		}
		return success;
	}
	
	/**
	 * On a 1000 result the returned coupon balance replaces the local one. The call still reports
	 * success when the coupon key is missing, leaving the balance unchanged.
	 */
	public final boolean loadFeedReward()
	{
		boolean success = false;
		final String url = Natives.NativeGetHostAdderss() + "/game/feed/reward";
		ApiRequest request = new ApiRequest();
		request.open(url);
		addCommonParams(request);
		request.addParam("sinfo", sessionInfo);
		final JSONObject json = request.requestJson();
		if (null == json)
		{
			resultCode = -2000;
		}
		else
		{
			final JSONObject items = parseItemsObject(json);
			if (null != items)
			{
				try
				{
					userInfo.coupon = items.getInt("coupon");
				}
				catch (JSONException e) {
				}
				success = true;
			}
		}
		return success;
	}		
	
	
	public final int getRevision()
	{
		return revision;
	}	
	
	/**
	 * Asks for 20-entry pages starting at 1 and gathers every items.list entry until the collected
	 * count reaches items.count, which is reread on each page. With count 45 it fetches pages 1, 2
	 * and 3 (20, 20 and 5 entries). params is copied per page, so the caller's map is not changed,
	 * and it must not be null because the HashMap copy constructor rejects null.
	 */
	public final ArrayList<JSONObject> fetchAllPages(final String method, final Map<String, String> params) throws RequestException {
		final ArrayList<JSONObject> allItems = new ArrayList<JSONObject>();

		int page = 1;
		int expectedTotal;

		do {
			Map<String, String> pagedParams = new HashMap<String, String>(params);
			pagedParams.put("page", ((Integer)page).toString());
			pagedParams.put("listcnt", ((Integer)20).toString());

			JSONObject items = requestItems(method, pagedParams);
			
			try {
				expectedTotal = items.getInt("count");
				JSONArray listArray = items.getJSONArray("list");
				for (int i = 0; i < listArray.length(); i += 1) {
					allItems.add(listArray.getJSONObject(i));
				}
			} catch (JSONException e) {
				throw new RequestException();
			}
			page += 1;
		} while (allItems.size() < expectedTotal);
		
		return allItems;
	}
	
	/**
	 * Adjusts the local coupon balance only; nothing is sent to the server.
	 */
	public final void addCoupons(final int delta)
	{
		userInfo.coupon += delta;
	}
	
	/**
	 * Shows the last server warning, if any, with an OK button that dismisses it. Any exception
	 * while building or showing the dialog is ignored.
	 */
	public final void showWarningDialog(final Activity activity)
	{
		if (warningMessage.length() > 0) {
			try {
				new AlertDialog.Builder(activity)
				.setTitle(AppContext.getInstance().getString("WARNING_MESSAGE"))
				.setMessage(warningMessage)
				.setPositiveButton(AppContext.getInstance().getString("WARNING_OK"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Needs a session. albumId is sent as tiid and songId as slid. Only a result of "true" updates
	 * the coupon balance and adds the returned purchases to premiums, which are appended to
	 * existing entries rather than replacing them, followed by an offline cache save. Any other
	 * result returns false while resultCode stays 1000.
	 */
	public final boolean buyPremiumTrack(final int albumId, final int songId)
	{
		boolean result = false;
		try {
			if (hasSession()) {
				final String url = Natives.NativeGetHostAdderss() + "/game/coupon/premium";
				final ApiRequest request = new ApiRequest();
				request.open(url);
				addCommonParams(request);
				request.addParam("slid", Integer.toString(songId));
				request.addParam("tiid", Integer.toString(albumId));
				request.addParam("sinfo", sessionInfo);
				final JSONObject json = request.requestJson();
				if (null == json) {
					resultCode = -2000;
				}
				else {
					final JSONObject items = parseItemsObject(json);
					if (null != items) {
						final String buyResult = items.getString("result");
						if (buyResult.equals("true")) {
							userInfo.coupon = items.getInt("coupon");
							final JSONArray list = items.getJSONArray("list");
							final int size = list.length();
							for (int i = 0; i < size; i++) {
								final JSONObject jsonItem = list.getJSONObject(i);
								if (null == jsonItem) {
									break;
								}
								final ItemSummary item = new ItemSummary();
								item.slid = jsonItem.getInt("slid");
								item.tiid = jsonItem.getInt("tiid");
								item.buyDatetime = jsonItem.getString("buy_datetime");
								item.buyUtc = jsonItem.getString("buy_utc");
								premiums.add(item);
							}
							OfflineModeManager.getInstance().saveCacheData();
							result = true;
						}
					}
				}
			}
		}
		catch (JSONException exc) {
			resultCode = -2000;
		}
		return result;
	}
	
	/**
	 * Hands the check to native code with the current session token, then surfaces any warning the
	 * native call left.
	 */
	public final boolean checkDownload(final int tiid, final int slid, final boolean flag) {		
		final boolean result = Natives.NativeDownloadCheck(sessionInfo, tiid, slid, flag);
		logNativeWarning();
		return result;
	}	
	
	/**
	 * Device login without email. sinfo is cleared first so that a failed attempt leaves no
	 * earlier token behind. When the account has no email, the stored email and password are
	 * blanked. revision and shop_badge_count are optional, and their absence does not fail the
	 * login, but a missing sinfo or isEmail does.
	 */
	public final boolean login(Application application)
	{
		boolean success = false;
		try
		{
			sessionInfo = null;
			final String url = Natives.NativeGetHostAdderss() + "/game/login";
			ApiRequest request = new ApiRequest();
			request.open(url);
			addCommonParams(request);
			request.addParam("secure", "1");
			final JSONObject json = request.requestJson();
			if (null == json)
			{
				resultCode = -2000;
			}
			else
			{
				final JSONObject items = parseItemsObject(json);
				if (null != items)
				{
					if (!items.getBoolean("isEmail"))
					{
						AppContext.getInstance().saveEmail(application, "");
						AppContext.getInstance().savePassword(application, "");
					}
					
					try
					{
						revision = items.getInt("revision");
						GameConstants.shopBadgeCount = items.getInt("shop_badge_count");
					}
					catch (Exception exc) {}
					
					sessionInfo = items.getString("sinfo");
					success = true;
				}
			}
		}
		catch (Exception e)
		{
			sessionInfo = null;
			resultCode = -2000;
		}
		return success;
	}
	
	/**
	 * Needs a session. Sends the achievement payload and succeeds only when the server's result is
	 * "true".
	 */
	public final boolean saveAchievements(String data)
	{
		boolean success = false;
		try
		{
			if (hasSession())
			{
				final String url = Natives.NativeGetHostAdderss() + "/game/achievement/save";
				ApiRequest request = new ApiRequest();
				request.open(url);
				addCommonParams(request);
				request.addParam("sinfo", sessionInfo);
				request.addParam("data", data);
				JSONObject json = request.requestJson();
				
				if (null == json)
				{
					resultCode = -2000;
				}
				else
				{
					final JSONObject items = parseItemsObject(json);
					if (null != items)
					{
						final String responseResult = items.getString("result");
						if (responseResult.equals("true"))
						{
							success = true;
						}
					}
				}
			}
		}
		catch (JSONException exc)
		{
			resultCode = -2000;
		}
		return success;		
	}
	
	/**
	 * Needs a session; succeeds only when the server's result is "true".
	 */
	public final boolean changePassword(final String oldPassword, final String newPassword)
	{
		boolean success = false;
		try
		{
			if (hasSession())
			{
				final String url = Natives.NativeGetHostAdderss() + "/game/changepassword";
				ApiRequest request = new ApiRequest();
				request.open(url);
				addCommonParams(request);
				request.addParam("sinfo", sessionInfo);
				request.addParam("oldpassword", oldPassword);
				request.addParam("newpassword", newPassword);
				final JSONObject json = request.requestJson();
				if (null == json)
				{
					resultCode = -2000;
				}
				else
				{
					final JSONObject items = parseItemsObject(json);
					if (null != items)
					{
						final String responseResult = items.getString("result");
						if (responseResult.equals("true"))
						{
							success = true;
						}
					}
				}
			}
		}
		catch (JSONException exc)
		{
			resultCode = -2000;
		}
		return success;
	}

	/**
	 * Has no hasSession check, so it sends whatever sinfo holds, possibly null, and on a 1000
	 * result replaces it with the new account's token.
	 */
	public final boolean register(final String email, final String password, final String nickname)
	{
		boolean success = false;
		try
		{
			final String url = Natives.NativeGetHostAdderss() + "/game/register";
			ApiRequest request = new ApiRequest();
			request.open(url);
			addCommonParams(request);
			request.addParam("sinfo", sessionInfo);
			request.addParam("email", email);
			request.addParam("password", password);
			request.addParam("nickname", nickname);
			final JSONObject json = request.requestJson();
			if (null == json)
			{
				resultCode = -2000;
			}
			else
			{
				final JSONObject items = parseItemsObject(json);
				if (null != items)
				{
					sessionInfo = items.getString("sinfo");
					success = true;
				}
			}
		}
		catch (Exception exc)
		{
			resultCode = -2000;
		}
		return success;
	}	
	
	/**
	 * Needs a session. On a "true" result it copies the returned money into userInfo and
	 * GameConstants, the coupon balance into userInfo and the score into PlaySettings.
	 */
	public final boolean saveScore(String id, String scoreData, int finalScore, String scoreFactors, String scoreDigest, int elapsedTime, int piid, int score, int lbid)
	{
		boolean success = false;
		try
		{
			if (hasSession())
			{
				final String url = Natives.NativeGetHostAdderss() + "/game/score/save";
				ApiRequest request = new ApiRequest();
				request.open(url);
				addCommonParams(request);
				request.addParam("sinfo", sessionInfo);
				request.addParam("id", id);
				request.addParam("data", scoreData);
				request.addParam("score", Integer.toString(finalScore));
				request.addParam("score_factors", scoreFactors);
				request.addParam("score_digest", scoreDigest);
				// The parameters are sent under these keys: elapsedTime as money, score as aptid
				// and lbid as before_app_money.
				request.addParam("money", Integer.toString(elapsedTime));
				request.addParam("piid", Integer.toString(piid));
				request.addParam("aptid", Integer.toString(score));
				request.addParam("before_app_money", Integer.toString(lbid));
				final JSONObject json = request.requestJson();
				if (null == json)
				{
					resultCode = -2000;
				}
				else
				{
					final JSONObject items = parseItemsObject(json);
					if (null != items)
					{
						String responseResult = items.getString("result");
						if (responseResult.equals("true"))
						{
							userInfo.money = items.getInt("money");
							GameConstants.money = userInfo.money;
							userInfo.coupon = items.getInt("coupon");
							PlaySettings.score = items.getInt("score");
							success = true;
						}
					}
				}
			}
		}
		catch (JSONException exc)
		{
			resultCode = -2000;
		}
		return success;		
	}

	/**
	 * Unlike login, shop_badge_count is required here, and the result is that of the loadMyInfo
	 * call that follows. If loadMyInfo fails, the new sinfo stays stored even though false is
	 * returned. Exceptions clear the session.
	 */
	public final boolean loginWithEmail(String email, String password)
	{
		boolean success = false;
		try
		{
			final String url = Natives.NativeGetHostAdderss() + "/game/login";
			ApiRequest request = new ApiRequest();
			request.open(url);
			addCommonParams(request);
			request.addParam("email", email);
			request.addParam("password", password);
			final JSONObject json = request.requestJson();
			if (null == json)
			{
				resultCode = -2000;
			}
			else
			{
				final JSONObject items = parseItemsObject(json);
				if (null != items)
				{
					GameConstants.shopBadgeCount = items.getInt("shop_badge_count");
					sessionInfo = items.getString("sinfo");
					success = loadMyInfo();
				}
			}
		}
		catch (Exception e)
		{
			sessionInfo = null;
			resultCode = -2000;
		}
		return success;
	}
	
	/**
	 * Returns the prize id string, or null when there is no session, no reply, a non-1000 result
	 * or no got_prize_id key. A missing reply does not change resultCode here.
	 */
	public final String rouletteLot(final int gid)
	{
		String gotPrize = null;
		if (hasSession())
		{
			final String url = Natives.NativeGetHostAdderss() + "/game/star_challenge/roulette_lot";
			ApiRequest request = new ApiRequest();
			request.open(url);
			addCommonParams(request);
			request.addParam("sinfo", sessionInfo);
			request.addParam("chall_id", Integer.toString(gid));
			JSONObject json = request.requestJson();
			if (null != json)
			{
				final JSONObject items = parseItemsObject(json);
				if (null != items)
				{
					try
					{
						gotPrize = items.getString("got_prize_id");
					}
					catch (JSONException exc)
					{
					}
				}
			}
		}
		return gotPrize;
	}
	
	/**
	 * Pages through a list in 20-entry pages like fetchAllPages, but each page's list arrives as
	 * compressed text through requestMap. The returned map has count from the last page, list with
	 * every decoded entry, and revision as the smallest revision seen on any page, or
	 * Integer.MAX_VALUE if none carried one. Example: revisions 7 and 5 give 5.
	 */
	public final Map<String, Object> fetchCompressedList(final String method, final Map<String, String> params) throws RequestException
	{
		Map<String, Object> result = new HashMap<String, Object>();
		List<Object> allItems = new ArrayList<Object>();
		final JsonCodec jsonCodec = new JsonCodec();
		
		int page = 1;
		int expectedTotal;
		int minRevision = Integer.MAX_VALUE;

		do {
			Map<String, String> pagedParams = new HashMap<String, String>(params);
			pagedParams.put("page", ((Integer)page).toString());
			pagedParams.put("listcnt", ((Integer)20).toString());

			Map<String, Object> resultMap = requestMap(method, pagedParams);
			
			try {
				expectedTotal = (Integer) resultMap.get("count");
				if (resultMap.containsKey("revision")) {
					minRevision = Math.min(minRevision, (Integer) resultMap.get("revision"));
				}

				// the list arrives base64-encoded and deflate-compressed
				final String list = (String) resultMap.get("list");
				final byte[] compressed = Base642.decode(list);
				final int bufferSize = compressed.length;

				final Inflater inf = new Inflater();
				inf.setInput(compressed, 0, bufferSize);
				// One inflate call writes into this 524288-byte buffer, so per page at most that
				// many inflated bytes are decoded.
				final byte[] buffer = new byte[512 * 1024];
				final int decompressedLength = inf.inflate(buffer);
				inf.end();

				// The text is decoded as UTF-8, then getBytes re-encodes it with the platform
				// default charset for JsonCodec.
				final String decompressedList = new String(buffer, 0, decompressedLength, "UTF-8");
				allItems.addAll(jsonCodec.decodeList(decompressedList.getBytes()));
			} catch (Exception e) {
				throw new RequestException();
			}
			page += 1;
		} while (allItems.size() < expectedTotal);
		
		result.put("count", expectedTotal);
		result.put("revision", minRevision);
		result.put("list", allItems);		
		return result;
	}	
	
	/**
	 * Version-2 leaderboard query: lbid is sent as line and score as tiid. Returns the items
	 * object, or null on no reply or a non-1000 result.
	 */
	public final JSONObject fetchLeaderboard(final int lbid, final int score)
	{
		JSONObject items = null;
		final String url = Natives.NativeGetHostAdderss() + "/game/brareno/leaderboard";
		ApiRequest request = new ApiRequest();
		request.open(url);
		addCommonParams(request);		
		request.addParam("version", "2");
		request.addParam("line", "" + lbid);
		request.addParam("tiid", "" + score);
		final JSONObject json = request.requestJson();
		if (null == json)
		{
			resultCode = -2000;
		}
		else
		{
			items = parseItemsObject(json);
		}			
		return items;
	}
	
	/**
	 * Needs a session. Rebuilds both achievement maps from the server list: pattern achievements
	 * go to completedAchievements and add their value to the global point total, high-score ones
	 * go to pendingAchievements, and any other kind is dropped. The offline cache is saved once
	 * the list is processed.
	 */
	public final boolean loadAchievements()
	{
		boolean success = false;
		try
		{
			if (hasSession())
			{
				final String url = Natives.NativeGetHostAdderss() + "/game/achievement/load";
				final ApiRequest request = new ApiRequest();
				request.open(url);
				addCommonParams(request);
				request.addParam("sinfo", sessionInfo);
				final JSONObject json = request.requestJson();
				if (null == json)
				{
					resultCode = -2000;
				}
				else
				{
					final JSONArray items = parseItemsArray(json);
					if (null != items)
					{
						completedAchievements.clear();
						pendingAchievements.clear();
						// Subtracting the previous load's points first keeps reloads from adding
						// them twice. Example: global 100 with 30 loaded before drops to 70, then
						// the new values are added.
						GameConstants.achievementPoint -= loadedAchievementPoint;
						loadedAchievementPoint = 0;
						final int size = items.length();
						for (int i = 0; i < size; i+= 1)
						{
							final JSONObject jsonItem = items.getJSONObject(i);
							if (null == jsonItem)
							{
								break;
							}
							final int atid = jsonItem.getInt("atid");
							final int value = jsonItem.getInt("value");
							final int id = jsonItem.getInt("id");
							final String condition = jsonItem.getString("condition");
							final Achievement2 target = new Achievement2(atid, value, id, condition);
							if (target.isPatternAchievement()) {
								completedAchievements.put(id, target);
								GameConstants.achievementPoint += target.value;
								loadedAchievementPoint += target.value;
							}
							else if(target.isHighScoreAchievement()) {
								pendingAchievements.put(id, target);
							}
						}
						OfflineModeManager.getInstance().saveCacheData();
						success = true;
					}
				}
			}
		}
		catch (Exception e)
		{
			resultCode = -2000;
		}
		return success;
	}		
	
	/**
	 * Uses the telephony device id when available. Otherwise it hashes the upper-cased Build.MODEL
	 * joined with the Wi-Fi MAC address through Natives.getMd5. Returns true only when either
	 * route produced an id, and that id is sent as did on later requests.
	 */
	public final boolean loadDeviceId(Application application)
	{
		boolean success;
		try {
			deviceId = ((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception exc) {
			// without the phone-state permission the Wi-Fi address below stands in
			deviceId = null;
		}
		try {
			if (null == deviceId) {
				final WifiManager wifiMan = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
				final WifiInfo wifiInfo = wifiMan.getConnectionInfo();
				final String macAddress = wifiInfo.getMacAddress();
				if (null != macAddress) {
					deviceId = Natives.getMd5(Build.MODEL.toUpperCase() + macAddress);
				}
			}
		} catch (Exception exc) {
			deviceId = null;
		}
		success = null != deviceId;
		return success;
	}
	
	/**
	 * Needs a session; succeeds only when the server's result is "true".
	 */
	public final boolean findPassword(final String email)
	{
		boolean success = false;
		try
		{
			if (hasSession())
			{
				final String url = Natives.NativeGetHostAdderss() + "/game/findpassword";
				ApiRequest request = new ApiRequest();
				request.open(url);
				addCommonParams(request);
				request.addParam("sinfo", sessionInfo);
				request.addParam("email", email);
				JSONObject json = request.requestJson();
				if (null == json)
				{
					resultCode = -2000;
				}
				else
				{
					final JSONObject items = parseItemsObject(json);
					if (null != items)
					{
						final String responseResult = items.getString("result");
						if (responseResult.equals("true"))
						{
							success = true;
						}
					}
				}
			}
		}
		catch (JSONException exc)
		{
			resultCode = -2000;
		}
		return success;
	}	
	
	/**
	 * No session needed. Returns listen_url for the track, or null on no reply, a non-1000 result
	 * or a missing key.
	 */
	public final String getListenUrl(final String tiid)
	{
		String result = null;

		final String url = Natives.NativeGetHostAdderss() + "/game/product/tracks/prelisten";
		ApiRequest request = new ApiRequest();
		request.open(url);
		addCommonParams(request);
		request.addParam("tiid", tiid);
		final JSONObject json = request.requestJson();
		if (null == json)
		{
			resultCode = -2000;
		}
		else
		{
			final JSONObject items = parseItemsObject(json);
			if (null != items)
			{
				try
				{
					result = items.getString("listen_url");
				}
				catch (JSONException exc)
				{
				}
			}
		}
		return result;
	}	
	
	/**
	 * Needs a session; returns the items.list array, or null on any failure. A missing reply does
	 * not set resultCode here.
	 */
	public final JSONArray getPrizeList(final int gid)
	{
		JSONArray results = null;
		if (hasSession())
		{
			final String url = Natives.NativeGetHostAdderss() + "/game/star_challenge/prize_list";
			ApiRequest request = new ApiRequest();
			request.open(url);
			addCommonParams(request);
			request.addParam("sinfo", sessionInfo);
			request.addParam("chall_id", Integer.toString(gid));
			JSONObject json = request.requestJson();
			if (null != json)
			{
				final JSONObject items = parseItemsObject(json);
				if (null != items)
				{
					try
					{
						results = items.getJSONArray("list");
					}
					catch (JSONException e)
					{
					}
				}
			}
		}
		
		return results;
	}
	
	/**
	 * Needs a session; returns the raw items object, or null when there is no session, no reply or
	 * a non-1000 result.
	 */
	public final JSONObject checkStarChallenge()
	{
		JSONObject items = null;
		if (hasSession())
		{
			final String url = Natives.NativeGetHostAdderss() + "/game/star_challenge/check";
			ApiRequest request = new ApiRequest();
			request.open(url);
			addCommonParams(request);
			request.addParam("sinfo", sessionInfo);
			JSONObject json = request.requestJson();
			if (null == json)
			{
				resultCode = -2000;
			}
			else
			{
				items = parseItemsObject(json);
			}
		}
		return items;
	}
	
	/**
	 * Delegates the purchase to native code with the session token and the two values, then
	 * surfaces any warning.
	 */
	public final boolean buyPattern(final int patternId, final int pointIncrement)
	{	
		final boolean result = Natives.NativeBuyPattern(sessionInfo, patternId, pointIncrement);
		logNativeWarning();
		return result;
	}		
	
	/**
	 * Native pattern setup with the session token; a warning memo is shown afterwards.
	 */
	public final boolean initPattern(Application application)
	{		
		final boolean result = Natives.NativeInitPattern(application, sessionInfo);
		logNativeWarning();
		return result;
	}
	/**
	 * Sends the email, password and current sinfo, and on a 1000 result replaces sinfo with the
	 * returned token.
	 */
	public final boolean migrateAccount(final String email, final String password)
	{
		boolean success = false;
		try
		{
			final String url = Natives.NativeGetHostAdderss() + "/game/migrate";
			ApiRequest request = new ApiRequest();
			request.open(url);
			addCommonParams(request);
			request.addParam("email", email);
			request.addParam("password", password);
			request.addParam("sinfo", sessionInfo);
			final JSONObject json = request.requestJson();
			if (null == json)
			{
				resultCode = -2000;
			}
			else
			{
				final JSONObject items = parseItemsObject(json);
				if (null != items)
				{
					sessionInfo = items.getString("sinfo");
					success = true;
				}
			}
		}
		catch (Exception exc)
		{
			resultCode = -2000;
		}
		return success;
	}
	
	/**
	 * Returns the lbid for the given piid, or 0 when the request, the result code or the key
	 * lookup fails.
	 */
	public final int getLeaderboardId(final int piid)
	{
		int result = 0;
		
		final String url = Natives.NativeGetHostAdderss() + "/game/brareno/leaderboard";
		ApiRequest request = new ApiRequest();
		request.open(url);
		addCommonParams(request);		
		request.addParam("piid", "" + piid);
		final JSONObject json = request.requestJson();
		if (null == json)
		{
			resultCode = -2000;
		}
		else
		{
			final JSONObject items = parseItemsObject(json);
			if (null != items) {
				try {
					result = items.getInt("lbid");
				} catch (JSONException exc) {
				}
			}
		}			
		return result;
	}
	
	/**
	 * Fetches 30-entry pages until a page comes back shorter than 30 or a request fails. Earlier
	 * pages are kept on a failure, but an exception clears the whole list. Example: pages of 30,
	 * 30 and 12 take three requests and hold 72 coupons, while an exact 60 needs a third, empty
	 * page to stop.
	 */
	public final ArrayList<Coupon> loadCoupons()
	{
		if (coupons.isEmpty())
		{
			try
			{
				coupons.clear();
				boolean more = true;
				for (int page = 1; more; page += 1)
				{
					final ArrayList<Coupon> items = fetchCoupons(page);
					if (null == items)
					{
						break;
					}
					coupons.addAll(items);
					if (items.size() <= 0 || pageSize != items.size())
					{
						more = false;
					}
				}				
			}
			catch (Exception tr)
			{   
				coupons.clear();
			}
		}
		return coupons;
	}
	
	/**
	 * getAchievement creates a completed entry when the id is unknown, so this always has an
	 * object to update.
	 */
	public final void updateAchievement(final int id, final int rank) {
		final Achievement2 achievement = getAchievement(id);
		achievement.setRank(rank);
		achievement.value = 1; // cleared, as the result saves it (buildPatternJson): no more the list's challenge
	}
	
	/**
	 * Needs a session; succeeds only when the server's result is "true".
	 */
	public final boolean provideTicket(final String ticket)
	{
		boolean success = false;
		try
		{
			if (hasSession())
			{
				final String url = Natives.NativeGetHostAdderss() + "/game/ticket/provide";
				final ApiRequest request = new ApiRequest();
				request.open(url);
				addCommonParams(request);
				request.addParam("sinfo", sessionInfo);
				request.addParam("ticket", ticket);
				final JSONObject json = request.requestJson();
				if (null == json)
				{
					resultCode = -2000;
				}
				else
				{
					final JSONObject items = parseItemsObject(json);
					if (null != items)
					{
						final String responseResult = items.getString("result");
						if (responseResult.equals("true"))
						{
							success = true;
						}
					}
				}
			}
		}
		catch (JSONException exc)
		{
			resultCode = -2000;
		}
		return success;
	}
	
	/**
	 * Reads api.items.list directly without the parse helpers, so result_code is not checked and
	 * resultCode and resultMemo keep their earlier values. Returns the number of events loaded, or
	 * -1 when the reply is missing or a JSON error replaces the list with an empty one.
	 */
	public final int loadTrackEvents()
	{
		int numEvents = -1;
		final String url = Natives.NativeGetHostAdderss() + "/game/product/tracks/event";
		ApiRequest request = new ApiRequest();
		request.open(url);
		addCommonParams(request);
		request.addParam("sinfo", sessionInfo);
		JSONObject json = request.requestJson();
		if (null == json)
		{
			resultCode = -2000;
		}
		else {
			try {
				final JSONArray items = json.getJSONObject("api").getJSONObject("items").getJSONArray("list");
				trackEvents = new ArrayList<PlayStats>();
				final int size = items.length();
				for (int i = 0; i < size; i += 1) {
					final JSONObject item = items.getJSONObject(i);
					if (null == item) {
						break;
					}
					final PlayStats event = new PlayStats();
					event.tiid = item.getInt("tiid");
					event.unlimited = item.getString("unlimit_yn").equals("Y");
					event.totalCount = item.getInt("total_count");
					// start_dt and end_dt arrive as strings and are parsed into ints.
					event.startTime = Integer.parseInt(item.getString("start_dt"));
					event.endTime = Integer.parseInt(item.getString("end_dt"));
					event.playsLeft = item.getInt("remain_cnt");
					trackEvents.add(event);
				}
				numEvents = trackEvents.size();
			} catch (JSONException exc) {
				trackEvents = new ArrayList<PlayStats>();
			}
		}
		return numEvents;
	}
	
	/**
	 * The local id is dropped only after a 1000 result. indexOf autoboxes slid and matches by
	 * value, while remove(index) takes the int overload and removes by position. Returns false
	 * when the id was not cached, even though the server call went through.
	 */
	public final boolean removeShopBadge(final int slid)
	{
		boolean removed = false;
		final String url = Natives.NativeGetHostAdderss() + "/game/badges/shop/remove";
		ApiRequest request = new ApiRequest();
		request.open(url);
		addCommonParams(request);
		request.addParam("sinfo", sessionInfo);
		request.addParam("bgid", Integer.toString(slid));
		final JSONObject json = request.requestJson();
		if (null == json)
		{
			resultCode = -2000;
		}
		else
		{
			final JSONObject items = parseItemsObject(json);
			if (null != items)
			{
				final int index = shopBadgeIds.indexOf(slid);
				if (-1 != index)
				{
					shopBadgeIds.remove(index);
					GameConstants.shopBadgeCount = shopBadgeIds.size();
					removed = true;
				}
			}
		}
		return removed;
	}
	
	/**
	 * The token is kept before sending. Any JSON reply counts as success, without checking
	 * result_code. An exception clears the session.
	 */
	public final boolean registerPush(final String token)
	{
		boolean success = false;
		try
		{
			pushToken = token;
			final String url = Natives.NativeGetHostAdderss() + "/game/push/register";
			ApiRequest request = new ApiRequest();
			request.open(url);
			addCommonParams(request);
			request.addParam("sinfo", sessionInfo);
			request.addParam("token", pushToken);
			final JSONObject json = request.requestJson();
			if (null == json)
			{
				resultCode = -2000;
			}
			else
			{
				success = true;
			}
		}
		catch (Exception exc)
		{
			sessionInfo = null;
			resultCode = -2000;
		}
		return success;
	}
	
	/**
	 * Linear search by tiid; returns the first matching event, or null when none matches or events
	 * were never loaded.
	 */
	public final PlayStats findTrackEvent(final int tiid)
	{
		if (null != trackEvents) {
			final int size = trackEvents.size();
			for (int i = 0; i < size; i += 1) {
				PlayStats result = trackEvents.get(i);
				if (result.tiid == tiid) {
					return result;
				}
			}
			return null;
		}
		else {
			return null;
		}
	}
	
	/**
	 * Fills sid, did, pcid and sinfo into the pay page address in that order; the values are
	 * inserted as is, without URL encoding.
	 */
	public final String getPayUrl(final String pcid)
	{
		final String baseUrl = Natives.NativeGetHostAdderss() + "/moblie/pay/step1?sid=%s&did=%s&pcid=%s&sinfo=%s";
		return String.format(baseUrl, Natives.NativeGetSID(), deviceId, pcid, sessionInfo);
	}	
	
	/**
	 * Needs a session. On a 1000 result it resets the user fields, then copies in nickname, money,
	 * coupon and the ad flag. A non-empty email is Base64-decoded and then decrypted with
	 * XteaCipher. extraPoint is reset to 0 and copied into GameConstants.extraPoint.
	 */
	public final boolean loadMyInfo()
	{
		boolean success = false;
		try
		{
			if (hasSession())
			{
				final String url = Natives.NativeGetHostAdderss() + "/game/myinfo";
				ApiRequest request = new ApiRequest();
				request.open(url);
				addCommonParams(request);
				request.addParam("sinfo", sessionInfo);
				final JSONObject json = request.requestJson();
				if (null == json)
				{
					resultCode = -2000;
				}
				else
				{
					final JSONObject items = parseItemsObject(json);
					if (null == items)
					{
						resultCode = -2000;
					}
					else
					{
						userInfo.email = "";
						userInfo.nickname = "";
						userInfo.money = 0;
						userInfo.coupon = 0;
						userInfo.extraPoint = 0;
						userInfo.extraCount = 0;
						
						if ( items.getString("email").length() > 0 )
						{
							byte [] srcArray = Base64.decode(items.getString("email"), Base64.DEFAULT);
							XteaCipher cipher = new XteaCipher();
							byte[] resArray = cipher.decrypt(srcArray, "KEY_PLACEHOLDER_".getBytes());
							String res = new String(resArray);
							userInfo.email = res;
						}
						else
						{							
							userInfo.email = "";
						}

						GameConstants.showAd = items.getBoolean("ad");
						userInfo.nickname = items.getString("nickname");
						userInfo.money = items.getInt("money");
						userInfo.coupon = items.getInt("coupon");
						GameConstants.money = userInfo.money;
						GameConstants.extraPoint = userInfo.extraPoint;

						// When premiums is the text NONE, the cached purchase list is left as it
						// was; otherwise it is replaced by the returned entries and the offline
						// cache is saved.
						if (!items.getString("premiums").matches("NONE"))
						{
							JSONArray premiumArray = items.getJSONArray("premiums");
	
							premiums.clear();
	
							final int size = premiumArray.length();
							for (int i = 0; i < size; i += 1) {
								final JSONObject jsonItem = premiumArray.getJSONObject(i);
								final ItemSummary item = new ItemSummary();
								item.slid = jsonItem.getInt("slid");
								item.tiid = jsonItem.getInt("tiid");
								item.buyDatetime = jsonItem.getString("buy_datetime");
								item.buyUtc = jsonItem.getString("buy_utc");
								premiums.add(item);
							}
							OfflineModeManager.getInstance().saveCacheData();
						}
						success = true;
					}
				}
			}
		}
		catch (Exception exc)
		{
			resultCode = -2000;
		}
		return success;
	}
	
	/**
	 * Looks up the coupon price whose tstorePcid equals the given id. Returns 0 when no coupons
	 * are loaded and -1 when the list has entries but none match.
	 */
	public final int getCouponForTrack(int tiid)
	{
		final int numCoupons = coupons.size();
		if (0 == numCoupons)
		{
			return 0;
		}
		else
		{
			for (int i = 0; i < coupons.size(); i += 1)
			{
				Coupon coupon = coupons.get(i);
				if (coupon.tstorePcid == tiid)
				{
					return coupon.coupon;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Reads a JSON notice document under the service id, without common parameters. The
	 * maintenance flag, message, version and URLs are required, and a missing one returns false.
	 * The dates and zip fields are optional; if one fails, those assigned before it stay set.
	 */
	public final boolean loadMaintenanceInfo() throws UnsupportedEncodingException
	{
		boolean success = false;
		try
		{
			final String sid = Natives.NativeGetSID();
			final String url = String.format(Natives.NativeGetHostAdderss() + "/bugspub/%s/tapsonic.json?1", sid);
			final ApiRequest request = new ApiRequest();
			request.open(url);
			JSONObject json = request.requestJson();
			if (null == json)
			{
				resultCode = -2000;
			}
			else
			{
				NoticeInfo.maintenance = json.getInt("maintenance") == 1;
				// The message's characters are turned back into ISO-8859-1 bytes and those bytes
				// are read as UTF-8, which is why this method declares
				// UnsupportedEncodingException.
				NoticeInfo.maintenanceMessage = new String(json.getString("maintenance_message").getBytes("8859_1"), "UTF-8");
				NoticeInfo.latestVersion = json.getJSONObject("version_up_webpage").getString("version");
				NoticeInfo.versionUpUrl = json.getJSONObject("version_up_webpage").getString("url");
				NoticeInfo.newsEventUrl = json.getString("news_event_url");
				NoticeInfo.noticeUrl = json.getJSONObject("notice_webpage").getString("url");
				try { 
					final JSONArray maintenanceDates = json.getJSONArray("maintenance_period");
					final String d0 = maintenanceDates.getString(0);
					final String d1 = maintenanceDates.getString(1);
					NoticeInfo.maintenanceStart = DateFormatter.parse(d0, DateFormatter.DateType.NoticeDateType);
					NoticeInfo.maintenanceEnd = DateFormatter.parse(d1, DateFormatter.DateType.NoticeDateType);
					final JSONArray noticeDates = json.getJSONObject("notice_webpage").getJSONArray("period");
					final String n0 = noticeDates.getString(0);
					final String n1 = noticeDates.getString(1);
					NoticeInfo.noticeStart = DateFormatter.parse(n0, DateFormatter.DateType.NoticeDateType);
					NoticeInfo.noticeEnd = DateFormatter.parse(n1, DateFormatter.DateType.NoticeDateType);
					NoticeInfo.versionUpZip = json.getJSONObject("version_up_webpage").getString("zip");
					NoticeInfo.noticeZip = json.getJSONObject("notice_webpage").getString("zip");				
				} catch (JSONException exc) {
				} catch (ParseException exc) {
				}
				
				success = true;
			}
		}
		catch (JSONException exc)
		{
		}
		
		return success;
	}
	
	/**
	 * A list already held in memory returns true with no work. Otherwise, when the version from
	 * the last server reply equals the one given, the stored songs are tried first. Failing that,
	 * every 30-entry page is fetched and saved to the store. Returns false only when the fetch
	 * yields no tracks.
	 */
	public final boolean loadPremiumTracks(final String version)
	{
		if (null == premiumTracks || premiumTracks.isEmpty())
		{
			// the cached list is only usable for the current server version
			if (null != this.version && this.version.equals(version)) {
				if (null != premiumTracks) {
					premiumTracks.clear();
					premiumTracks = null;
				}
				premiumTracks = PremiumSongStore.loadPremiumSongs();
				if (null != premiumTracks && !premiumTracks.isEmpty()) {
					return true;
				}
			}

			if (null != premiumTracks) {
				premiumTracks.clear();
				premiumTracks = null;
			}
			if (null == premiumTracks) {
				premiumTracks = new ArrayList<PremiumTrack>();
			}
			premiumTracks.clear();
			boolean more = true;
			for (int page = 1; more; page += 1) {
				final ArrayList<PremiumTrack> trackList = fetchPremiumTracks(page);
				if (null == trackList) {
					break;
				}
				premiumTracks.addAll(trackList);
				if (trackList.size() <= 0 || pageSize != trackList.size()) {
					more = false;
				}
				trackList.clear();
			}
			if (premiumTracks.isEmpty()) {
				return false;
			}
			PremiumSongStore.savePremiumSongs(premiumTracks);
		}
		return true;
	}
	
	/**
	 * On a 1000 result it stores the badge count and ids and returns the count. If a key is
	 * missing, the count returned may be the value from before this call.
	 */
	public final int loadShopBadges()
	{
		int newCount = 0;
		final String url = Natives.NativeGetHostAdderss() + "/game/badges/shop/load";
		ApiRequest request = new ApiRequest();
		request.open(url);
		addCommonParams(request);
		request.addParam("sinfo", sessionInfo);
		final JSONObject json = request.requestJson();
		if (null == json)
		{
			resultCode = -2000;
		}
		else
		{
			final JSONObject items = parseItemsObject(json);
			if (null != items)
			{
				try {
					GameConstants.shopBadgeCount = items.getInt("shop_badge_count");
					JSONArray datas = items.getJSONArray("slid");
					shopBadgeIds.clear();
					for (int i = 0; i < datas.length(); i++)
					{
						shopBadgeIds.add(datas.getInt(i));
					}
				} catch (JSONException exc) {
				}
				newCount = GameConstants.shopBadgeCount;
			}
		}
		return newCount;
	}
	
	/**
	 * An unknown id gets a single-pattern entry with value 0 and an empty condition, stored in
	 * completedAchievements, so later lookups return that same object.
	 */
	public final Achievement2 getAchievement(final int id)
	{
		Achievement2 achievement = completedAchievements.get(id);
		if (achievement == null) {
			achievement = new Achievement2(Achievement2.singlePatternAtid, 0, id, "");
			completedAchievements.put(id, achievement);
		}
		return achievement;
	}
	
	/**
	 * Returns a request for /game/method carrying sid, did and sinfo, or null when there is no
	 * session; the caller adds parameters and sends it.
	 */
	public final ApiRequest createRequest(final String method)
	{
		ApiRequest request = null;
		if (null != sessionInfo)
		{
			request = new ApiRequest();
			request.open(Natives.NativeGetHostAdderss() + "/game/" + method);
			request.addParam("sid", Natives.NativeGetSID());
			request.addParam("did", deviceId);
			request.addParam("sinfo", sessionInfo);
		}
		return request;
	}
	
	/**
	 * Sends method with only the common parameters and returns items as an array. RequestException
	 * marks a missing reply (-2000) or a non-1000 result.
	 */
	public final JSONArray requestArray(final String method) throws RequestException
	{
		JSONArray result = null;

		final JSONObject json = this.buildRequest(method, null);

		if (json == null) {
			resultCode = -2000;
			throw new RequestException();
		} else {
			result = this.extractArray(json);
			if (result == null) {
				throw new RequestException();
			}
		}
		
		return result;
	}	
	
	/**
	 * Version-2 leaderboard query without line or tiid; returns items, or null on failure.
	 */
	public final JSONObject fetchDefaultLeaderboard()
	{
		JSONObject items = null;
		final String url = Natives.NativeGetHostAdderss() + "/game/brareno/leaderboard";
		ApiRequest request = new ApiRequest();
		request.open(url);
		addCommonParams(request);
		request.addParam("version", "2");
		final JSONObject json = request.requestJson();
		if (null == json)
		{
			resultCode = -2000;
		}
		else
		{
			items = parseItemsObject(json);
		}			
		return items;
	}
	
	/**
	 * indexOf autoboxes slid, so the check is by value rather than by position.
	 */
	public final boolean hasShopBadge(final int slid)
	{
		return -1 != shopBadgeIds.indexOf(slid);
	}
	
	/**
	 * The ranks are cleared before the request, so any failure leaves the map empty. It reads
	 * api.items directly without checking result_code, and chartId changes only when the list is
	 * parsed. Exceptions are swallowed.
	 */
	public final void loadChart()
	{
		try
		{
			trackRanks.clear();
			final String url = Natives.NativeGetHostAdderss() + "/game/product/tracks/chart";
			ApiRequest request = new ApiRequest();
			request.open(url);
			addCommonParams(request);
			final JSONObject json = request.requestJson();
			if (null == json)
			{
				resultCode = -2000;
			}
			else
			{
				final JSONObject api = json.getJSONObject("api");
				final JSONObject items = api.getJSONObject("items");
				final JSONArray datas = items.getJSONArray("list");
				chartId = items.getInt("chartid");
				for (int i = 0; i < datas.length(); i += 1)
				{
					final JSONObject jsonItem = datas.getJSONObject(i);
					trackRanks.put(jsonItem.getInt("tiid"), jsonItem.getInt("rank"));
				}
			}
		}
		catch (Exception tr) {}
	}
	
	public final void setCouponCount(final int count) {
		userInfo.coupon = count;
	}
	
	/**
	 * Writes the value to userInfo.extraPoint; userInfo.money is not changed.
	 */
	public final void setMoney(final int money) {
		userInfo.extraPoint = money;
	}

	
	/**
	 * Runs only while the cached list is empty. StoreItemPage fetches one page at a time until the
	 * collected items reach its count, for at most 999 pages. The cache is replaced only after
	 * paging ends, so a failed page returns false and keeps the old, empty list.
	 */
	public final boolean loadSonicBlasts()
	{
		boolean ok = true;
		if (sonicBlasts.isEmpty())
		{
			final ArrayList<ItemBombProduct> items = new ArrayList<ItemBombProduct>();
			for (int page = 1; page != 1000; page += 1)
			{
				final StoreItemPage itemsPage = new StoreItemPage();
				if (!itemsPage.requestPage(this, page, "SONIC_BLAST"))
				{
					return false;
				}
				items.addAll(itemsPage.getItemList());
				if (items.size() >= itemsPage.getCount())
				{
					break;
				}
			}
			sonicBlasts = items;
		}
		return ok;
	}

	/**
	 * Same offline label and 99999 cap as getPointText, applied to the coupon balance.
	 */
	public final String getCouponText()
	{
		if (OfflineModeManager.getInstance().isOfflineMode())
		{
			return AppContext.getInstance().getString("OFFLINE_TOP_POINT");
		}
		else
		{
			final int num = userInfo.coupon;
			if (num > 99999)
			{
				return "+" + NumberFormatter.formatWithCommas(Integer.toString(99999));
			}
			else
			{
				return NumberFormatter.formatWithCommas(Integer.toString(num));
			}
		}
	}
	
	public final int getCouponCount()
	{
		int num = userInfo.coupon;
		// Caps the value at 99999, matching the capped coupon text.
		return num > 99999 ? 99999 : num;
	}
	
	/**
	 * An empty or null list is reloaded from PremiumSongStore. Only when the store returns null is
	 * loadPremiumTracks run with the last server version, so an empty stored list is returned as
	 * is.
	 */
	public final ArrayList<PremiumTrack> getPremiumTracks()
	{
		ArrayList<PremiumTrack> result = null;
		if (null == premiumTracks || premiumTracks.isEmpty())
		{
			premiumTracks = null;
			premiumTracks = PremiumSongStore.loadPremiumSongs();
			if (null == premiumTracks) {
				loadPremiumTracks(version);
			}
			result = premiumTracks;
		}
		else
		{
			result = premiumTracks;
		}
		return result;
	}

	public final int getChartId()
	{
		return chartId;
	}
	
	public final HashMap<Integer, Integer> getTrackRanks()
	{
		return trackRanks;
	}

	public final String getDeviceId()
	{
		return deviceId;
	}
	
	public final String getResultMemo()
	{
		return resultMemo;
	}
	
	public final ArrayList<PlayStats> getTrackEvents()
	{
		return trackEvents;
	}
	
	public final UserInfo getUserInfo()
	{
		return userInfo;
	}

	/**
	 * Unlike getCouponText, the balance here is shown without the 99999 cap.
	 */
	public final String getCouponDisplay()
	{
		if (OfflineModeManager.getInstance().isOfflineMode()) {
			return AppContext.getInstance().getString("OFFLINE_TOP_POINT");
		}		
		return NumberFormatter.formatWithCommas(Integer.toString(userInfo.coupon));
	}
	
	public final int getCouponValue()
	{
		return userInfo.coupon;
	}

	public final ArrayList<ItemSummary> getPremiums()
	{
		return premiums;
	}

	/**
	 * Offline mode returns the literal offline rather than the localized label the other text
	 * getters use.
	 */
	public final String getExtraText()
	{
		if (OfflineModeManager.getInstance().isOfflineMode()) {
			return "offline";
		}
		return NumberFormatter.formatWithCommas(Integer.toString(userInfo.extraPoint));
	}
	
	public final String getMoneyText()
	{
		if (OfflineModeManager.getInstance().isOfflineMode()) {
			return AppContext.getInstance().getString("OFFLINE_TOP_POINT");
		}
		return NumberFormatter.formatWithCommas(Integer.toString(userInfo.money));
	}
	
	public final int getMoney()
	{
		return userInfo.money;
	}
	
	public final LeaderboardIds getStore()
	{
		return store;
	}
	
	public final ArrayList<Integer> getShopBadgeIds()
	{
		return shopBadgeIds;
	}	
}
