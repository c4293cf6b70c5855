/*
 * Talks to the game's HTTP API and keeps the signed-in player's data in one shared instance. Each
 * request builds an HttpUtil carrying the service id and the device id, adds its own parameters,
 * and passes the reply through one of the checkResult parsers. Those parsers record the server's
 * result code, memo and data version before handing back the items. Login or registration stores a
 * session string that most later calls send and require, so LoadDeviceID and a login must run
 * first. Track and premium-song lists are paged from the server, saved to BugsDB and cached in
 * fields, and the update methods change the cached lists and the database together.
 */
package co.kr.tortara.bugs;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import co.kr.tortara.tapsonic.ConfigData;
import co.kr.tortara.tapsonic.GameOptionData;
import co.kr.tortara.tapsonic.GameResultData;
import co.kr.tortara.util.Base64;
import co.kr.tortara.util.FileUtil;
import co.kr.tortara.util.HttpUtil;
import co.kr.tortara.util.UIHelper;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BugsManager {
	
	/**
	 * Result codes: positive values come from the server's common.result_code, with 1000 meaning
	 * success, while the negative values are set locally when no session exists or a reply cannot
	 * be read.
	 */
	static public class Bugs_Define {
		public static final int		BUGS_API_RET_SUCCESS						= 1000;
		
		public static final int		BUGS_API_RET_LOGINFAIL					= 3000;
		public static final int		BUGS_API_RET_NOTLOGIN						= 3100;
		public static final int		BUGS_API_RET_NOTLOGIN_BY_MAIL				= 3101;
		
		public static final int		BUGS_API_RET_NOTLOGIN_NOT_EXIST_EMAIL					= 3011;
		public static final int		BUGS_API_RET_NOTLOGIN_OTHER_DEVICE_USED_EMAIL			= 3012;
		public static final int		BUGS_API_RET_NOTLOGIN_WRONG_EMAIL						= 3013;
		public static final int		BUGS_API_RET_NOTLOGIN_WRONG_PASSWORD						= 3014;
		public static final int		BUGS_API_RET_NOTLOGIN_OTHER_DEVICE_USED_EMAIL_BUT_WRONG_PASSWORD	= 3015;
		
		public static final int		BUGS_API_RET_NOTREGISTER_THIS_DEVICE_BOUND_EMAIL	= 6011;
		public static final int		BUGS_API_RET_NOTREGISTER_OTHER_DEVICE_USED_EMAIL	= 6012;
		public static final int     BUGS_API_RET_NOTREGISTER_WRONG_EMAIL_OR_PASSWORD 	= 6013;
		
		public static final int		BUGS_API_RET_NOT_ENOUGH_COUPON						= 5000;
		public static final int		BUGS_API_RET_NOTFOUNDDATA						= 3300;
		public static final int		BUGS_API_RET_DUP_VAL_ERR							= 7520;
		public static final int		BUGS_API_RET_TICKET_UNKNOW_ERR							= 7510;
		public static final int		BUGS_API_RET_TICKET_COUPON_ERR							= 7511;
		
		public static final int		EMPTY_SESSION						= -3000;
		public static final int		JSON_FAIL								= -2000;
		public static final int		NOT_NETWORK									= -1000;
	}
	
	/**
	 * Lazily creates the shared instance on the first call and returns the same object afterwards;
	 * the cached lists, the session and the last result all live in that instance.
	 */
	static public BugsManager getInstance() {
		if(bugsManager==null) {
			bugsManager		= new BugsManager();
		}
		return bugsManager;
	}
	
	static public BugsManager bugsManager	= null;
	
	/**
	 * Starts with no device id, no session and a success result. The lists filled page by page
	 * start empty, while the three track lists start null, so their getters return null until a
	 * load runs.
	 */
	public BugsManager() {

		mDeviceID		= null;
		mSessionInfo		= null;
		mVersion		= null;
		mBugsResult		= Bugs_Define.BUGS_API_RET_SUCCESS;
		mBugsMemo		= "";
		
		mBugsMyInfo		= new BugMyInfo();
		mBugsTracks		= null;
		mBugsFreeTracks	= null;
		mBugsNewTracks	= null;
		mBugsPremiumSongs = new ArrayList<BugsPremiumSong>();
		mMyBugsPremiumSongs	= new ArrayList<BugsMyPremiumSong>();
		mBugsCoupons	= new ArrayList<BugsCoupon>();
		mBugsSkins		= new ArrayList<BugsSkin>();
		mBugsInGames	= new ArrayList<BugsInGame>();
		mBugsRemotePatternAchievementd	= new HashMap<Integer, BugsMyAchievement>(9216);
		mBugsAchievements	= new ArrayList<BugsMyAchievement>();	
	}
	
	private final String	m_szServiceID		= "141";
	/**
	 * Page size sent as listcnt by the one-argument list methods; the paging loops compare against
	 * it to decide whether another page exists.
	 */
	private final int    GET_LIST_COUNT	= 30;
	/**
	 * Total track count from the last ztracks reply, read by MakeBugsTrackList to decide how many
	 * pages to fetch.
	 */
	private int			mTotalListCount	= 0;
	
	private final String	m_szNormalUrl		= "https://api.game.example/game/";
	private final String	m_szSecureUrl		= "https://api.game.example/game/";

	
	/**
	 * Last result code, either from the server or one of the negative local codes; GetResult
	 * exposes it so callers can see why a method returned false, null or -1.
	 */
	private int				mBugsResult;
	private String	mBugsMemo;
	private ArrayList<BugsTrack> mBugsTracks;
	private ArrayList<BugsTrack> mBugsFreeTracks;
	private ArrayList<BugsTrack> mBugsNewTracks;
	private ArrayList<BugsPremiumSong>	mBugsPremiumSongs;
	private ArrayList<BugsMyPremiumSong> mMyBugsPremiumSongs;
	private ArrayList<BugsCoupon>	mBugsCoupons;
	private ArrayList<BugsSkin>	mBugsSkins;
	private ArrayList<BugsInGame>	mBugsInGames;
	/**
	 * Achievements from achievement/load, keyed by their id. getPatterns looks up each pattern's
	 * piid here, so this map must be loaded before the track list is built for ranks and unlocks
	 * to be applied.
	 */
	private HashMap<Integer, BugsMyAchievement>	mBugsRemotePatternAchievementd;
	ArrayList<BugsMyAchievement> mBugsAchievements;
	
	private BugMyInfo mBugsMyInfo;
	
	
	private String				mDeviceID;
	/**
	 * Session string from the last successful login, registration or migration; null means not
	 * logged in and makes session-bound calls fail with EMPTY_SESSION.
	 */
	private String				mSessionInfo;
	private String				mVersion;

	/**
	 * Adds the service id and device id that every API request in this class sends; mDeviceID is
	 * whatever LoadDeviceID stored, and null if it has not run or failed.
	 */
	private void setDefaultParam(HttpUtil util){
		util.AddParam("sid", m_szServiceID);
		util.AddParam("did", mDeviceID);
	}
	
	/**
	 * Guard used by calls that send sinfo: with no session it records EMPTY_SESSION and returns
	 * false, so the request is never sent.
	 */
	private boolean checkNetworkSession(){
		
		boolean ret = true;
		if (mSessionInfo == null){
			mBugsResult = Bugs_Define.EMPTY_SESSION;
			ret = false;
		}
		return ret;
	}
	
	private void checkNetworkResult(){
		switch(mBugsResult)
		{
		case Bugs_Define.BUGS_API_RET_NOTLOGIN_BY_MAIL:
		break;
		
		}
	}
	
	/**
	 * Parses a reply whose items is an object, then runs checkNetworkResult on the code just
	 * stored; returns null for any non-success code or unreadable reply.
	 */
	private JSONObject checkResultObject(JSONObject obj){
		JSONObject item = _fireCheckResultObject(obj);
		checkNetworkResult();
		return item;
	}
	
	/**
	 * Reads api.common first, so result_memo, result_code and version are stored even when the
	 * call fails, and items is returned only for code 1000. A missing key throws, which is turned
	 * into JSON_FAIL with the exception text as the memo.
	 */
	private JSONObject _fireCheckResultObject(JSONObject obj){

		JSONObject ret = null;
		try {
			
			JSONObject api = obj.getJSONObject("api");
			JSONObject common = api.getJSONObject("common");
			
			mBugsMemo	= common.getString("result_memo");
			mBugsResult		= common.getInt("result_code");
			mVersion 			= common.getString("version");
			if(Bugs_Define.BUGS_API_RET_SUCCESS != mBugsResult) {
				return ret;
			}
			ret = api.getJSONObject("items");
		} catch (Exception ex) {
			mBugsResult	= Bugs_Define.JSON_FAIL;
			mBugsMemo		= ex.toString();
		}
		return ret;
	}
	/**
	 * Same flow for replies whose items object wraps the rows in a list array, as the premium list
	 * uses.
	 */
	private JSONArray checkResultArrayEx(JSONObject obj){
		JSONArray item = _fireCheckResultArrayEx(obj);
		checkNetworkResult();
		return item;
	}
	
	private JSONArray _fireCheckResultArrayEx(JSONObject obj){
		JSONArray ret = null;
		try {
			JSONObject api = obj.getJSONObject("api");
			JSONObject common = api.getJSONObject("common");
			
			mBugsMemo	= common.getString("result_memo");
			mBugsResult		= common.getInt("result_code");
			mVersion 			= common.getString("version");
			if(Bugs_Define.BUGS_API_RET_SUCCESS != mBugsResult) {
				return ret;
			}
			ret = api.getJSONObject("items").getJSONArray("list");
		} catch (Exception ex) {
			mBugsResult	= Bugs_Define.JSON_FAIL;
			mBugsMemo		= ex.toString();
		}
		return ret;
	}

	
	/**
	 * Same flow for the ztracks reply, whose list is compressed.
	 */
	private JSONArray checkResultArrayFromZTracks(JSONObject obj){
		JSONArray item = _fireCheckResultArrayFromZTracks(obj);
		checkNetworkResult();
		return item;
	}
	
	private JSONArray _fireCheckResultArrayFromZTracks(JSONObject obj){
		JSONArray ret = null;
		try {
			
			JSONObject api = obj.getJSONObject("api");
			JSONObject common = api.getJSONObject("common");
			
			mBugsMemo	= common.getString("result_memo");
			mBugsResult		= common.getInt("result_code");
			mVersion 			= common.getString("version");
			if(Bugs_Define.BUGS_API_RET_SUCCESS != mBugsResult) {
				return ret;
			}
			// The track list arrives as Base64-encoded deflate data holding a JSON array
			String compressedData = api.getJSONObject("items").getString("list");
			// Decoding, inflating or charset errors all land in the catch below and become
			// JSON_FAIL, just like a missing key.
			byte[] input= Base64.decode(compressedData);
			int len = input.length;
	        Inflater decompresser = new Inflater();
	        decompresser.setInput(input, 0, len);
			// The list must inflate to at most 512 * 1024 = 524,288 bytes, since one inflate call
			// fills this buffer and only the bytes it reports are decoded as UTF-8.
			byte[] decompressedData = new byte[512*1024];
			int decompressedDataLength = decompresser.inflate(decompressedData);
			// Releases the inflater's native memory once the buffer has been filled.
			decompresser.end();
			String slist = new String(decompressedData,0,decompressedDataLength, "UTF-8"); 
			ret = new JSONArray(slist);
		} catch (Exception ex) {
			mBugsResult	= Bugs_Define.JSON_FAIL;
			mBugsMemo		= ex.toString();
		}
		return ret;
	}
	
	private JSONArray checkResultArray(JSONObject obj){
		JSONArray item = _fireCheckResultArray(obj);
		checkNetworkResult();
		return item;
	}
	
	/**
	 * Unlike the other parsers this one does not read common.version, so replies parsed here leave
	 * mVersion unchanged; items itself must be an array.
	 */
	private JSONArray _fireCheckResultArray(JSONObject obj){
		JSONArray ret = null;
		try {
			
			JSONObject api		= obj.getJSONObject("api");
			JSONObject common	= api.getJSONObject("common");
			
			mBugsMemo			= common.getString("result_memo");
			mBugsResult			= common.getInt("result_code");
			if(Bugs_Define.BUGS_API_RET_SUCCESS != mBugsResult)
				return ret;
			
			ret = api.getJSONArray("items");
		} catch (Exception ex) {
			mBugsResult	= Bugs_Define.JSON_FAIL;
			mBugsMemo		= ex.toString();
		}
		return ret;
	}
	
	/**
	 * Builds the pattern list of one track. Each pattern starts with the track's locked value, an
	 * unlocked flag in its code unlocks it, and an achievement with the same id unlocks it and
	 * supplies its rank; rank is -1 otherwise. Any short code or exception discards the whole list
	 * and returns null, which the caller treats as a failed page.
	 */
	private ArrayList<BugsPattern> getPatterns(JSONArray arr, int locked){
		ArrayList<BugsPattern> ret = null;
		try{
			
			ArrayList<BugsPattern> patterns = new ArrayList<BugsPattern>();
			
			for(int i = 0; i < arr.length(); i++){
				JSONObject o = arr.getJSONObject(i);
				BugsPattern pattern = new BugsPattern();
				pattern.piid	= o.getInt("piid");
				pattern.pattern_code = o.getString("pattern_code");
				
				// pattern_code is "key_type:pattern_type:stage:level[:flags]"
				String[] codes = pattern.pattern_code.split(":");
				// Example: 1:2:3:4:unlocked gives key_type 1, pattern_type 2, stage 3, level 4 and
				// locked 0, while a code with only three fields returns null for the whole track.
				if(codes.length<4) return null;
				pattern.key_type 	= Integer.parseInt(codes[0]);
				pattern.pattern_type= Integer.parseInt(codes[1]);
				pattern.stage 		= Integer.parseInt(codes[2]);
				pattern.level 		= Integer.parseInt(codes[3]);
				 
				pattern.locked		= locked;
				if(codes.length > 4 && codes[4].indexOf("unlocked")>=0) pattern.locked=0;
				// The lookup uses the pattern piid as the achievement id, matching the id that
				// MakeAchievementData writes from piid.
				BugsMyAchievement remote	= mBugsRemotePatternAchievementd.get(pattern.piid);
				if(remote == null){
					pattern.rank = -1;
				}else{
					pattern.rank = remote.rank;
					pattern.locked = 0;
				}
				pattern.coupon = o.getInt("coupon");
				
				patterns.add( pattern );
			}
			ret = patterns;
		}catch(Exception e){}
		return ret;
	}
	
	/**
	 * Collects the integer under key from each object in order; a missing key or a non-integer
	 * value makes the whole result null rather than a partial list.
	 */
	private ArrayList<Integer> getArrayInt(JSONArray arr, String key){
		ArrayList<Integer> ret= null;
		try{
			ArrayList<Integer> arrayInt = new ArrayList<Integer>();
			for(int i = 0; i < arr.length(); i++){
				JSONObject o = arr.getJSONObject(i);
				if(o==null) break;
				int v = o.getInt(key);
				arrayInt.add(v);
			}
			ret = arrayInt;
		}catch(Exception e){}
		return ret;
	}
	
	public String		GetSessionInfo()					{	return mSessionInfo;			}
	public String 		GetVersion()						{	return mVersion; 				};
	public int		GetResult()							{	return mBugsResult;				}
	public String	GetMemo()							{	return mBugsMemo;				}
	public BugMyInfo	GetMyInfo()							{	return mBugsMyInfo;			}
	
	/**
	 * Formats the full star point count through UIHelper.setComma, with no cap.
	 */
	public String GetMyStarPoint() {
		int iValue = mBugsMyInfo.starPoint;
		return UIHelper.setComma(Integer.toString(iValue));
	}

	public int GetMyStarPointAsInt() {
		return mBugsMyInfo.starPoint;
	}
	
	/**
	 * Caps the displayed value at 99999, so a count of 123456 is formatted from the digits 99999;
	 * the stored count is not changed.
	 */
	public String GetSemiMyStarPoint() {
		int iValue = mBugsMyInfo.starPoint;
		if(iValue>99999) {
			iValue	= 99999;
		}
		return UIHelper.setComma(Integer.toString(iValue));
	}
	
	public int GetSemiMyStarPointAsInt() {
		int iValue = mBugsMyInfo.starPoint;
		if(iValue>99999) {
			iValue	= 99999;
		}
		return iValue;
	}
	
	public int GetMyMusicCouponAsInt() {
		return mBugsMyInfo.musicCoupon;
	}
	
	public String GetMyMusicCoupon() {
		int iValue = mBugsMyInfo.musicCoupon;
		return UIHelper.setComma(Integer.toString(iValue));
	}
	public int GetSemiMyMusicCouponAsInt() {
		int iValue = mBugsMyInfo.musicCoupon;
		if(iValue>99999) {
			iValue	= 99999;
		}
		return iValue;
	}
	
	public String GetSemiMyMusicCoupon() {
		int iValue = mBugsMyInfo.musicCoupon;
		if(iValue>99999) {
			iValue = 99999;
		}
		return UIHelper.setComma(Integer.toString(iValue));
	}

	/**
	 * Changes only the cached count; the server's value replaces it on the next BugsGetMyInfo or
	 * BugsScoreSave.
	 */
	public void AddMyMusicCoupon(int count){
		mBugsMyInfo.musicCoupon += count;
	}
	public ArrayList<BugsTrack> GetTrackList() {
		return mBugsTracks;
	}

	public ArrayList<BugsTrack> GetFreeTrackList() {
		return mBugsFreeTracks;
	}
	
	public ArrayList<BugsTrack> GetNewTrackList() {
		return mBugsNewTracks;
	}
	
	public ArrayList<BugsMyPremiumSong> GetMyPremiumSongList() {
		return mMyBugsPremiumSongs;
	}
	
	public ArrayList<BugsCoupon> GetCouponList() {
		return mBugsCoupons;
	}
	
	public ArrayList<BugsSkin> GetSkinList() {
		return mBugsSkins;
	}
	
	public ArrayList<BugsInGame> GetInGameList() {
		return mBugsInGames;
	}
	
	public ArrayList<BugsMyAchievement> GetAchievement() {
		return mBugsAchievements;
	}
	
	
	
	
	/**
	 * Returns the lowercase hex MD5 of the string's bytes in the platform default charset.
	 * BigInteger drops leading zero digits, so a digest starting with byte 0x0a gives a
	 * 31-character string that the loop pads to 32 as 0a...; the method returns null only if MD5
	 * is unavailable.
	 */
	public static String getMd5(String in) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(in.getBytes());
			byte[] a = digest.digest();
			BigInteger bigInt = new BigInteger(1,a);
			String hashtext = bigInt.toString(16);
		    while(hashtext.length() < 32 ){
		      hashtext = "0"+hashtext;
		    }
		    return hashtext;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}
	

	
	/**
	 * Stores the telephony device id or, when that is null, the MD5 of the upper-cased model name
	 * followed by the Wi-Fi MAC address. It returns false and leaves mDeviceID null when both
	 * sources give nothing or any exception is thrown. It must run before requests, since every
	 * request sends this value as did.
	 */
	public boolean LoadDeviceID(Application context) {
		boolean ret = true;
		
		try {
			TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			mDeviceID = tManager.getDeviceId();
			if(mDeviceID==null){
				// Fall back to a hash of the device model and Wi-Fi MAC address
				WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				String wifiMac = wifiManager.getConnectionInfo().getMacAddress();
				if(wifiMac!=null) mDeviceID = this.getMd5(GetDeviceName().toUpperCase()+wifiMac);
			}
			ret = (mDeviceID != null);
		} catch (Exception e) {
			mDeviceID = null;
			ret = false;
		}	
		
		return ret;
	}

	public boolean IsRooted() {

		boolean result = false;
		
		
		return result;		
	}
	
	public String GetOSVersion() {
		return Build.VERSION.RELEASE;
	}
	
	public String GetManufacturer() {
		return Build.MANUFACTURER;
	}
	
	public String GetDeviceName(){
		return Build.MODEL;
	}
	
	/**
	 * Takes the data version from ConfigData instead of a server reply and marks the result as
	 * success, so later version comparisons have a value when no reply has set one.
	 */
	public boolean SetErrorVersion(Application context)	{		
		boolean ret = false;
		
		try {
			mVersion = ConfigData.getInstance().getBugsVersion(context);
			mBugsResult	= Bugs_Define.BUGS_API_RET_SUCCESS;
			
			ret = true;
		} catch (Exception ex) {
			mBugsResult	= Bugs_Define.JSON_FAIL;
		}
		
		return ret;
	}
	
	/**
	 * Login by device only: the session is cleared first so a failed attempt leaves none, and on
	 * success the sinfo from items becomes the session. No player info is fetched here.
	 */
	public boolean BugsLogin()			{
		
		boolean ret = false;
		try {
			
			mSessionInfo  = null;
			HttpUtil util = new HttpUtil();
			util.SetURL(m_szSecureUrl + "login");
			setDefaultParam(util);
			
			JSONObject obj = util.ExcuteResult();
			if (obj == null) {
				mBugsResult = Bugs_Define.JSON_FAIL;
			}
			else
			{
				JSONObject item = checkResultObject(obj);
				if (item == null) {
					ret = false;
				}
				else
				{
					mSessionInfo   = item.getString("sinfo");
					ret = true;
				}
			}
		} catch (Exception ex) {
			mSessionInfo		= null;
			mBugsResult	= Bugs_Define.JSON_FAIL;
		}
		
		return ret;
	}
	
	/**
	 * Login with email and password, without clearing the previous session first. On success the
	 * new sinfo is stored and the result is that of BugsGetMyInfo, so a failed info fetch returns
	 * false while the session stays set.
	 */
	public boolean BugsLogin(String szEmail, String szPassword)			{
		
		boolean ret = false;
		try {
			
			HttpUtil util = new HttpUtil();
			util.SetURL(m_szNormalUrl + "login");
			setDefaultParam(util);
			util.AddParam("email", szEmail);
			util.AddParam("password", szPassword);
			
			JSONObject obj = util.ExcuteResult();
			if (obj == null) {
				mBugsResult = Bugs_Define.JSON_FAIL;
			}
			else
			{
				JSONObject item = checkResultObject(obj);
				if (item == null) {
					ret = false;
				}
				else
				{
					mSessionInfo   = item.getString("sinfo");
					ret = BugsGetMyInfo();
				}
			}
		} catch (Exception ex) {
			mSessionInfo		= null;
			mBugsResult	= Bugs_Define.JSON_FAIL;
		}
		
		return ret;
	}
	
	
	/**
	 * Registers using the current session, which may still be null, and replaces the session with
	 * the sinfo in the reply; a failure keeps the old session.
	 */
	public boolean BugsRegisterUser(String szEmail, String szPassword, String szNickname)			{
		
		boolean ret = false;
		try {
			HttpUtil util = new HttpUtil();
			
			util.SetURL(m_szNormalUrl + "register");
			setDefaultParam(util);
			util.AddParam("sinfo", mSessionInfo);
			util.AddParam("email", szEmail);
			util.AddParam("password", szPassword);
			util.AddParam("nickname", szNickname);
			
			JSONObject obj = util.ExcuteResult();
			if (obj == null) {
				mBugsResult = Bugs_Define.JSON_FAIL;
			}
			else
			{
				JSONObject item = checkResultObject(obj);
				if (item == null) {
					ret = false;
				}
				else
				{
					mSessionInfo   = item.getString("sinfo");
					ret = true;
				}
			}
		} catch (Exception ex) {
			mBugsResult = Bugs_Define.JSON_FAIL;
		}
		
		
		return ret;
	}
	
	/**
	 * Same request shape as registration, without a nickname, sent to migrate; success replaces
	 * the session.
	 */
	public boolean BugsMigrateUser(String szEmail, String szPassword)			{
		
		boolean ret = false;
		try {
			HttpUtil util = new HttpUtil();
			
			util.SetURL(m_szNormalUrl + "migrate");
			setDefaultParam(util);
			util.AddParam("email", szEmail);
			util.AddParam("password", szPassword);
			util.AddParam("sinfo", mSessionInfo);
			
			JSONObject obj = util.ExcuteResult();
			if (obj == null) {
				mBugsResult = Bugs_Define.JSON_FAIL;
			}
			else
			{
				JSONObject item = checkResultObject(obj);
				if (item == null) {
					ret = false;
				}
				else
				{
					mSessionInfo   = item.getString("sinfo");
					ret = true;
				}
			}
		} catch (Exception ex) {
			mBugsResult	= Bugs_Define.JSON_FAIL;
		}
		
		
		return ret;
	}
	
	
	/**
	 * Needs a session. Returns true only when the reply succeeds and its result field is the
	 * string true. A non-success code leaves the server's code in mBugsResult, while a reply with
	 * no result key becomes JSON_FAIL.
	 */
	public boolean BugsChangePassword (String strOldPassword, String strNewPassword)			{
		
		try {
			if(!checkNetworkSession()) return false;
			
			HttpUtil util = new HttpUtil();
			util.SetURL(m_szSecureUrl + "changepassword");
			setDefaultParam(util);
			util.AddParam("sinfo", mSessionInfo);
			util.AddParam("oldpassword", strOldPassword);
			util.AddParam("newpassword", strNewPassword);
			
			JSONObject json = util.ExcuteResult();
			if (json == null) {
				mBugsResult = Bugs_Define.JSON_FAIL;
				return false;
			}
			
			JSONObject obj = checkResultObject(json);
			if (obj == null) {
				return false;
			}
			
			String strResult = obj.getString("result");
			if (strResult.equals("true")) {
				return true;
			}			
		} catch (JSONException e) {
			mBugsResult	= Bugs_Define.JSON_FAIL;
		}
		
		return false;
	}
	
	/**
	 * Same flow as BugsChangePassword, sending only the email; it also requires a session.
	 */
	public boolean BugsFindPassword (String strEmail)			{
		try {
			if(!checkNetworkSession()) return false;
			HttpUtil util = new HttpUtil();
			util.SetURL(m_szSecureUrl + "findpassword");
			setDefaultParam(util);
			util.AddParam("sinfo", mSessionInfo);
			util.AddParam("email", strEmail);
			
			JSONObject json = util.ExcuteResult();
			if(json==null) {
				mBugsResult = Bugs_Define.JSON_FAIL;
				return false;
			}
			
			JSONObject obj = checkResultObject(json);
			if(obj==null) return false;
			
			String strResult = obj.getString("result");
			if(strResult.equals("true")) {
				return true;
			}
		}
		catch (JSONException e) {
			mBugsResult	= Bugs_Define.JSON_FAIL;
		}
		return false;
	}
	
	
	/**
	 * Fetches one page of tracks without needing a session and stores the reply's count as
	 * mTotalListCount for paging. Each row becomes a BugsTrack with quoted names, flags from
	 * track_map and patterns from getPatterns. One bad row or pattern list makes the whole page
	 * null with JSON_FAIL.
	 */
	public ArrayList<BugsTrack> BugsTrackListByPage (int page, int listcnt)			{
		
		try {
			HttpUtil util = new HttpUtil();
			util.SetURL(m_szNormalUrl + "product/ztracks");
			setDefaultParam(util);
			util.AddParam("page", Integer.toString(page));
			util.AddParam("listcnt", Integer.toString(listcnt));
			
			JSONObject json = util.ExcuteResult();
			if(json==null) {
				mBugsResult = Bugs_Define.JSON_FAIL;
				return null;
			}
			JSONArray arr = checkResultArrayFromZTracks(json);
			if(arr==null) return null;

			// Read from the raw reply because checkResultArrayFromZTracks returns only the list,
			// and count sits beside list inside items.
			int total = json.getJSONObject("api").getJSONObject("items").getInt("count");
			mTotalListCount = total;
				
			ArrayList<BugsTrack> tracks = new ArrayList<BugsTrack>(arr.length());
			int count = arr.length();
			for (int i=0; i != count; ++i) {
				JSONObject o = arr.getJSONObject(i);
				if (o == null) {
					return null;
				}
				BugsTrack item = new BugsTrack();
				item.tiid 	= o.getInt("tiid");
				item.track_id = o.getInt("track_id");
				item.slid 	= o.getInt("slid");
				item.premium 		= o.getString("premium_yn").equalsIgnoreCase("Y");
				
				// Doubles each single quote, so Don't becomes Don''t, the form an SQL string
				// literal uses for an apostrophe.
				item.track_nm		= o.getString("track_nm").replaceAll("'", "''");

				
				
				// track_map is "map[:flags]"; flags may contain "unlocked" and "new"
				String[] trackmap = o.getString("track_map").split(":");
				// Example: map01:unlocked,new gives track_map map01, locked 0 and old 1, while
				// map01:new gives locked 1. With no second field, locked and old keep the values
				// BugsTrack starts with. split drops trailing empty strings, so a value made only
				// of colons gives an empty array and reaches the else branch.
				if(trackmap.length>0){
					item.track_map	= trackmap[0];
					if(trackmap.length>1){
						String locked = trackmap[1];
						
						if(locked.indexOf("unlocked")>=0){
							
							item.locked		= 0;
						}
						else{						
							item.locked		= 1;
						}
						if(locked.indexOf("new")>=0){
							item.old = 1;
						}
					}
				}else{
					item.track_map	= o.getString("track_map");
				}
				
				item.image_url		= o.getString("image_url");
				item.image_thumb_url = o.getString("image_thumb_url");
				
				item.album_nm	= o.getString("album_nm").replaceAll("'", "''");
				
				item.artist_nm	= o.getString("artist_nm").replaceAll("'", "''");

				// Patterns inherit the track's locked value, so this call must come after the
				// track_map parsing above.
				item.patterns = getPatterns(o.getJSONArray("pattern"), item.locked);
				if(item.patterns==null) {
					mBugsResult = Bugs_Define.JSON_FAIL;
					return null;
				}
				
				tracks.add(i, item);
			}
			return tracks;
			
		} catch (Exception e) {
			mBugsResult = Bugs_Define.JSON_FAIL;
			return null;
		}
	}

	public ArrayList<BugsTrack> BugsTrackList (int page)			{
		return BugsTrackListByPage(page, GET_LIST_COUNT);
	}
	
	public void ClearBugsTrackList(){
		if (mBugsTracks != null)
		{
			mBugsTracks.clear();
			mBugsTracks = null;
		}
		BugsDB.getDB().DeleteAllTrack();
	}
	
	/**
	 * Returns true without doing any work when tracks are cached or the given version equals
	 * mVersion; otherwise it rebuilds from the server and reports whether any tracks came back.
	 * mVersion must already be set by a reply or by SetErrorVersion.
	 */
	public boolean MakeBugsTrackList(String szVersion){
		if (mBugsTracks != null && mBugsTracks.isEmpty() == false)
			return true;
		
		if (mVersion.equals(szVersion) == true)
			return true;
		
		if (mBugsTracks != null)
		{
			mBugsTracks.clear();
			mBugsTracks = null;
		}
		
		mBugsTracks = MakeBugsTrackList();
		
		if (mBugsTracks == null || mBugsTracks.isEmpty())
		{
			return false;
		}
		
		
		
		return true;
	}
	
	/**
	 * Full rebuild: clears the cached and stored tracks, fetches every track page, saves them to
	 * BugsDB, then fetches all premium-song pages and saves those. Returns null if any track page
	 * fails, the track insert fails, or no premium songs are stored.
	 */
	public ArrayList<BugsTrack> MakeBugsTrackList(){
		
		ClearBugsTrackList();
		
		if (mBugsTracks == null)
			mBugsTracks = new ArrayList<BugsTrack>();
		
		boolean isEnd = false;
		ArrayList<BugsTrack> temp;
		int tempIndex = 1;
		
		while(isEnd == false){
			isEnd = true;
			temp = BugsTrackList(tempIndex);

			if (temp == null)
			{
				return null;
			}
			
			if (mBugsTracks == null)
				return null;
	
			mBugsTracks.addAll(temp);
			
			
			// Fetches another page while mTotalListCount says pages remain. With 65 tracks, 65 /
			// 30 = 2: page 1 continues since 2 > 1, page 2 continues since 2 == 2 and 65 % 30 = 5,
			// and page 3 ends the loop, giving 30 + 30 + 5. With 60 tracks, page 2 ends the loop
			// since 60 % 30 = 0.
			if( mTotalListCount /  GET_LIST_COUNT > tempIndex  || (mTotalListCount  / GET_LIST_COUNT == tempIndex && mTotalListCount % GET_LIST_COUNT > 0)){
				isEnd = false;
				tempIndex++;
			}else{
				isEnd = true;
			}
	
			// addAll has already copied the references into mBugsTracks, so emptying the page list
			// does not remove them.
			if (temp != null)
				temp.clear();
		}

		
		if(BugsDB.getDB().InsertTrackList(mBugsTracks)==false) return null;

		mBugsPremiumSongs.clear();		
		isEnd = false;
		tempIndex = 1;
		ArrayList<BugsPremiumSong> premiums ;
		// Premium pages continue only while a page holds exactly GET_LIST_COUNT items. A shorter
		// page or a null page ends the loop, so exactly 30 songs still cost a second request.
		while(isEnd == false){
			isEnd = true;
			premiums = BugsPremiumList(tempIndex++);
			if(premiums==null) break;
			mBugsPremiumSongs.addAll(premiums);
			
			if(premiums.size()>0 && GET_LIST_COUNT== premiums.size()){
				isEnd = false;				
			}
			
			if(premiums!=null) premiums.clear();
		}
		// An empty premium list counts as failure here, and so does a failed database insert.
		if(mBugsPremiumSongs.isEmpty() || BugsDB.getDB().InsertPremiumList(mBugsPremiumSongs)==false) return null;
		
		return mBugsTracks;
	}
	
	/**
	 * Chooses the track source in order: the cached list if it is non-empty, a full server rebuild
	 * when mVersion is null or differs from szVersion, and otherwise the BugsDB copy. If the
	 * database has no tracks, it falls back to a rebuild.
	 */
	public ArrayList<BugsTrack> BugsTrackList (String szVersion) {
		if (mBugsTracks != null && mBugsTracks.isEmpty() == false)
		{
			return mBugsTracks;
		}
		else if (mVersion == null || mVersion.equals(szVersion) == false)
		{
			if (mBugsTracks != null)
			{
				mBugsTracks.clear();
				mBugsTracks = null;
			}
			
			mBugsTracks = MakeBugsTrackList();
			
			return mBugsTracks;
		}
			
		if (mBugsTracks != null)
		{
			mBugsTracks.clear();
			mBugsTracks = null;
		}

		mBugsTracks = BugsDB.getDB().GetTrackList();
		
		if (mBugsTracks == null || mBugsTracks.isEmpty())
		{
			if (mBugsTracks != null)
			{
				mBugsTracks.clear();
				mBugsTracks = null;
			}
			
			mBugsTracks = MakeBugsTrackList();
		}
		
		return mBugsTracks;
	}
	
	/**
	 * Reads straight from BugsDB, filtered by type and stage, without touching the cache.
	 */
	public ArrayList<BugsTrack> BugsTrackList (int nType, int nStage) {
		return BugsDB.getDB().GetTrackList(nType, nStage);
	}
	
	/**
	 * Free tracks come only from BugsDB. A non-empty cache is returned whatever the version, a
	 * version mismatch returns null without any fetch, and an empty database result also returns
	 * null.
	 */
	public ArrayList<BugsTrack> BugsFreeTrackList (String szVersion) {
		
		if (mBugsFreeTracks != null && mBugsFreeTracks.isEmpty() == false)
		{
			return mBugsFreeTracks;
		}
		else if (mVersion == null || mVersion.equals(szVersion) == false)
		{
			return null;
		}
			
		if (mBugsFreeTracks != null)
		{
			mBugsFreeTracks.clear();
			mBugsFreeTracks = null;
		}

		mBugsFreeTracks = BugsDB.getDB().GetFreeTrackList();

		if (mBugsFreeTracks == null || mBugsFreeTracks.isEmpty())
			return null;
		
		return mBugsFreeTracks;
	}
	
	/**
	 * Same rules as BugsFreeTrackList, applied to the new-track list.
	 */
	public ArrayList<BugsTrack> BugsNewTrackList (String szVersion) {
		
		if (mBugsNewTracks != null && mBugsNewTracks.isEmpty() == false)
		{
			return mBugsNewTracks;
		}
		else if (mVersion == null || mVersion.equals(szVersion) == false)
		{
			return null;
		}
			
		if (mBugsNewTracks != null)
		{
			mBugsNewTracks.clear();
			mBugsNewTracks = null;
		}

		mBugsNewTracks = BugsDB.getDB().GetNewTrackList();
		
		if (mBugsNewTracks == null || mBugsNewTracks.isEmpty())
			return null;
		
		return mBugsNewTracks;
	} 
	
	/**
	 * Fetches one page of premium songs from the server. Each flag is set only when its field is
	 * exactly Y, and names get their single quotes doubled like the track names.
	 */
	public ArrayList<BugsPremiumSong> BugsPremiumListByPage(int page, int listcnt){
		
		try {
			HttpUtil util = new HttpUtil();
			util.SetURL(m_szNormalUrl + "product/premium");
			setDefaultParam(util);
			util.AddParam("page", Integer.toString(page));
			util.AddParam("listcnt", Integer.toString(listcnt));
			
			JSONObject json = util.ExcuteResult();
			if(json==null) {
				mBugsResult = Bugs_Define.JSON_FAIL;
				return null;
			}
			JSONArray arr = checkResultArrayEx(json);
			if(arr==null) return null;
				
			ArrayList<BugsPremiumSong> songs = new ArrayList<BugsPremiumSong>(arr.length());
			for(int i = 0; i < arr.length(); i++){
				JSONObject o = arr.getJSONObject(i);
				if(o==null) break;
				BugsPremiumSong item = new BugsPremiumSong();
				item.slid	= o.getInt("slid");
				item.tiid	= o.getInt("tiid");
				item.track_nm	= o.getString("track_nm").replaceAll("'", "''");
				item.album_nm	= o.getString("album_nm").replaceAll("'", "''");
				item.artist_nm	= o.getString("artist_nm").replaceAll("'", "''");
				item.mark_new	= o.getString("mark_new").matches("Y");
				item.mark_hot	= o.getString("mark_hot").matches("Y");
				item.mark_sale	= o.getString("mark_sale").matches("Y");

				item.coupon	= o.getInt("coupon");
				item.org_coupon = o.getString("org_coupon");
				item.sale_percentage = o.getString("sale_percentage");
				
				item.listen_url	= o.getString("listen_url");
				item.image_url 	= o.getString("image_url");
				item.image_thumb_url = o.getString("image_thumb_url");

				
				songs.add(i, item);
			}
			
			return songs;
		} catch (Exception e) {
			mBugsResult = Bugs_Define.JSON_FAIL;
		}
		return null;
	}
	
	public ArrayList<BugsPremiumSong> BugsPremiumList (int page)			{
		return BugsPremiumListByPage(page, GET_LIST_COUNT);
	}
	
	
	/**
	 * Returns the cached premium songs if there are any, otherwise whatever BugsDB holds, which
	 * also becomes the cache; no server request is made.
	 */
	public ArrayList<BugsPremiumSong> BugsPremiumList ()			{
		
		if (mBugsPremiumSongs != null && mBugsPremiumSongs.isEmpty() == false)
		{
			return mBugsPremiumSongs;
		}
			
			mBugsPremiumSongs =null;
		
		mBugsPremiumSongs = BugsDB.getDB().GetPremiumSongList();
		
		
		return mBugsPremiumSongs;
	}
	
	
	/**
	 * Fetches one page of coupon products; the server fields image_url1 and image_url2 fill the
	 * point and decoration image fields.
	 */
	public ArrayList<BugsCoupon> BugsCouponList (int page, int listcnt)			{
		
		try {
			HttpUtil util = new HttpUtil();
			util.SetURL(m_szNormalUrl + "product/newcoupons");
			setDefaultParam(util);
			util.AddParam("page", Integer.toString(page));
			util.AddParam("listcnt", Integer.toString(listcnt));
			
			JSONObject json = util.ExcuteResult();
			if(json==null) {
				mBugsResult = Bugs_Define.JSON_FAIL;
				return null;
			}
			
			JSONArray arr = checkResultArray(json);
			if(arr==null) return null;
				
			ArrayList<BugsCoupon> coupons= new ArrayList<BugsCoupon>(arr.length());
			for(int i = 0; i < arr.length(); i++){
				JSONObject o = arr.getJSONObject(i);
				if(o==null) break;
				
				BugsCoupon coupon = new BugsCoupon();
				coupon.pcid			= o.getInt("pcid");
				coupon.title		= o.getString("title");
				coupon.sub_title	= o.getString("sub_title");
				coupon.desc			= o.getString("desc");
				coupon.coupon		= o.getInt("coupon");
				coupon.point_image_url	= o.getString("image_url1");
				coupon.deco_image_url	= o.getString("image_url2");
				coupon.display_price = o.getString("display_price");
				coupon.discount_rate = o.getString("discount_rate");
				
				coupons.add(i, coupon);
			}

			return coupons;
		} catch (Exception e) {
			mBugsResult = Bugs_Define.JSON_FAIL;
		}

		return null;
	}
	
	public ArrayList<BugsCoupon> BugsCouponList (int page)			{
		return BugsCouponList(page, GET_LIST_COUNT);
	}
	
	/**
	 * Returns the cached coupons when there are any; otherwise it pages from 1 until a page is
	 * null or shorter than GET_LIST_COUNT. A failing page keeps what earlier pages added, while an
	 * exception empties the list.
	 */
	public ArrayList<BugsCoupon> BugsCouponList()			{

		if (!mBugsCoupons.isEmpty()) {
			return mBugsCoupons;			
		}
		
		try {
			mBugsCoupons.clear();
			int page = 1;
			while(true){
				ArrayList<BugsCoupon> coupons = BugsCouponList(page++);
				if(coupons==null) { 
					break;
				}
				mBugsCoupons.addAll(coupons);
				if(coupons.size()>0 && GET_LIST_COUNT== coupons.size()) continue;
				break;
			}
		} catch (Exception ex) {
			mBugsCoupons.clear();
		}
		
		return mBugsCoupons;
	}
	
	
	public ArrayList<BugsSkin> BugsSkinList (int page, int listcnt)			{
		
		try {
			HttpUtil util = new HttpUtil();
			util.SetURL(m_szNormalUrl + "product/skins");
			setDefaultParam(util);
			util.AddParam("page", Integer.toString(page));
			util.AddParam("listcnt", Integer.toString(listcnt));
			
			JSONObject json = util.ExcuteResult();
			if(json==null) {
				mBugsResult = Bugs_Define.JSON_FAIL;
				return null;
			}
			
			JSONArray arr = checkResultArray(json);
			if(arr==null) return null;
				
			ArrayList<BugsSkin> skins = new ArrayList<BugsSkin>(arr.length());
			for(int i = 0; i < arr.length(); i++){
				JSONObject o = arr.getJSONObject(i);
				if(o==null) break;

				
				BugsSkin skin = new BugsSkin();
				skin.psid		= o.getInt("psid");
				skin.title		= o.getString("title");
				skin.sub_title	= o.getString("sub_title");
				skin.desc		= o.getString("desc");
				skin.money		= o.getInt("money");
				skin.image_url		= o.getString("image_url");
				skin.pak_datetime	= o.getString("pak_datetime");
				
				skins.add(i, skin);
			}

			return skins;
		} catch (Exception e) {
			mBugsResult = Bugs_Define.JSON_FAIL;
		}

		return null;
	}
	
	public ArrayList<BugsSkin> BugsSkinList (int page)			{
		return BugsSkinList(page, GET_LIST_COUNT);
	}
	
	/**
	 * Unlike the coupon list, this always clears and refetches every page, using the same stop
	 * rule.
	 */
	public ArrayList<BugsSkin> BugsSkinList()			{
		
		try {
			mBugsSkins.clear();
			int page = 1;
			while(true){
				ArrayList<BugsSkin> skins = BugsSkinList(page++);
				if(skins==null) { 
					break;
				}
				mBugsSkins.addAll(skins);
				if(skins.size()>0 && GET_LIST_COUNT== skins.size()) continue;
				break;
			}
		} catch (Exception ex) {
			mBugsSkins.clear();
		}
		
		return mBugsSkins;
	}
	
	
	public ArrayList<BugsInGame> BugsInGameList (int page, int listcnt)			{
		
		try {
			HttpUtil util = new HttpUtil();
			util.SetURL(m_szNormalUrl + "product/ingames");
			setDefaultParam(util);
			util.AddParam("page", Integer.toString(page));
			util.AddParam("listcnt", Integer.toString(listcnt));
			
			JSONObject json = util.ExcuteResult();
			if(json==null) {
				mBugsResult = Bugs_Define.JSON_FAIL;
				return null;
			}
			
			JSONArray arr = checkResultArray(json);
			if(arr==null) return null;
			
				
			ArrayList<BugsInGame> ingames = new ArrayList<BugsInGame>(arr.length());
			for(int i = 0; i < arr.length(); i++){
				JSONObject o = arr.getJSONObject(i);
				if(o==null) break;

				BugsInGame ingame = new BugsInGame();
				ingame.igid			= o.getInt("igid");
				ingame.title		= o.getString("title");
				ingame.sub_title	= o.getString("sub_title");
				ingame.desc			= o.getString("desc");
				ingame.money		= o.getInt("money");
				ingame.image_url	= o.getString("image_url");

				
				ingames.add(i, ingame);
			}

			return ingames;
		} catch (Exception e) {
			mBugsResult = Bugs_Define.JSON_FAIL;
		}

		return null;
	}
	
	public ArrayList<BugsInGame> BugsInGameList (int page)			{
		return BugsInGameList(page, GET_LIST_COUNT);
	}
	
	/**
	 * Same always-refetch paging as BugsSkinList, for in-game items.
	 */
	public ArrayList<BugsInGame> BugsInGameList()			{
		
		try {
			mBugsInGames.clear();
			int page = 1;
			while(true){
				ArrayList<BugsInGame> ingames = BugsInGameList(page++);
				if(ingames==null) { 
					break;
				}
				mBugsInGames.addAll(ingames);
				if(ingames.size()>0 && GET_LIST_COUNT== ingames.size()) continue;
				break;
			}
		} catch (Exception ex) {
			mBugsInGames.clear();
		}
		
		return mBugsInGames;
	}
	
	/**
	 * Buys coupon product pcid with the given receipt and returns the coupon count from the reply.
	 * It returns -1 when there is no session, no reply, a non-success code, a result other than
	 * true, or bad JSON. The count is not written into mBugsMyInfo here.
	 */
	public int BugsBuyCoupon (int pcid, String receipt_data)			{
		
		try {
			if(!checkNetworkSession()) return -1;
			
			HttpUtil util = new HttpUtil();
			util.SetURL(m_szSecureUrl + "coupon/purchase");
			setDefaultParam(util);
			util.AddParam("pcid", Integer.toString(pcid));
			util.AddParam("sinfo", mSessionInfo);
			util.AddParam("receipt_data", receipt_data);
			
			
			JSONObject json = util.ExcuteResult();
			if(json==null) {
				mBugsResult	= Bugs_Define.JSON_FAIL;
				return -1;
			}

			JSONObject obj = checkResultObject(json);
			if(obj==null) return -1;
			
			String strResult = obj.getString("result");
			if(strResult.equals("true")) {
				return obj.getInt("coupon");
			}
		} catch (JSONException e) {
			mBugsResult	= Bugs_Define.JSON_FAIL;
		}

		return -1;
	}
	/**
	 * With preview, the request goes to pattern/preview, the data comes from preview_data, and
	 * pinid and tplid stay unset. A purchase reads pinid, tplid and pattern_data instead. Both
	 * read the track and pak download fields.
	 */
	public BugsBuyPattern				BugsBuyPattern(int piid, boolean preview){
		
		try {
			if(!checkNetworkSession()) return null;
			
			HttpUtil util = new HttpUtil();
			util.SetURL(m_szNormalUrl + (preview ? "pattern/preview" : "pattern/purchase"));
			setDefaultParam(util);
			util.AddParam("piid", Integer.toString(piid));
			util.AddParam("sinfo", mSessionInfo);
			
			JSONObject json = util.ExcuteResult();
			if(json==null) {
				mBugsResult = Bugs_Define.JSON_FAIL;
				return null;
			}
			
			JSONObject obj = checkResultObject(json);
			if(obj==null) return null;
				
			String strResult = obj.getString("result");
			if(strResult.equals("true")) {
				
				BugsBuyPattern pattern = new BugsBuyPattern();
				if(!preview){
					pattern.pinid		= obj.getInt("pinid");
					pattern.tplid		= obj.getInt("tplid");
					pattern.pattern_data= obj.getString("pattern_data");
				}else{
					pattern.pattern_data= obj.getString("preview_data");
				}
				pattern.track_url	= obj.getString("track_url");
				pattern.pak_url 	= obj.getString("pak_url");
				pattern.pak_datetime= obj.getString("pak_datetime");
				pattern.pak_crc32	= obj.getString("pak_crc32");
				pattern.pak_size	= obj.getInt("pak_size");
					
				return pattern;
			}
		} catch (JSONException e) {
			mBugsResult	= Bugs_Define.JSON_FAIL;
		}

		return null;
	}
	
	
	/**
	 * Sends the pinid and tplid that a purchase returned; returns true only when the reply's
	 * result is true.
	 */
	public boolean BugsPatternDownCheck (int pinid, int tplid)			{
		
		try {
			if(!checkNetworkSession()) return false;
			
			HttpUtil util = new HttpUtil();
			util.SetURL(m_szNormalUrl + "pattern/download/check");
			setDefaultParam(util);
			util.AddParam("pinid", Integer.toString(pinid));
			util.AddParam("tplid", Integer.toString(tplid));
			util.AddParam("sinfo", mSessionInfo);
			
			JSONObject json = util.ExcuteResult();
			if(json==null) {
				mBugsResult = Bugs_Define.JSON_FAIL;
				return false;
			}
			JSONObject obj = checkResultObject(json);
			if(obj==null) return false;
		
			String strResult = obj.getString("result");
			if(strResult.equals("true")) {
				return true;
			}
		} catch (JSONException e) {
			mBugsResult	= Bugs_Define.JSON_FAIL;
		}

		return false;
	}

	/**
	 * On success, the coupon count from the reply replaces the cached one, and the listed songs
	 * are appended to mMyBugsPremiumSongs without clearing it first, unlike BugsGetMyInfo.
	 */
	public boolean BugsBuyPremiumSong(int tiid, int slid){
		
		try {
			if(!checkNetworkSession()) return false;
			
			HttpUtil util = new HttpUtil();
			util.SetURL(m_szNormalUrl + "coupon/premium");
			setDefaultParam(util);
			util.AddParam("slid", Integer.toString(slid));
			util.AddParam("tiid", Integer.toString(tiid));
			util.AddParam("sinfo", mSessionInfo);
			
			JSONObject json = util.ExcuteResult();
			if(json==null) {
				mBugsResult = Bugs_Define.JSON_FAIL;
				return false;
			}
			JSONObject obj = checkResultObject(json);
			if(obj==null) return false;
				
			String strResult = obj.getString("result");
			if(strResult.equals("true")) {
				mBugsMyInfo.musicCoupon	= obj.getInt("coupon");
				JSONArray arr = obj.getJSONArray("list");
				
				for(int i = 0; i < arr.length(); i++){
					JSONObject o = arr.getJSONObject(i);
					if(o==null) break;

					BugsMyPremiumSong song = new BugsMyPremiumSong();
					song.slid	= o.getInt("slid");
					song.tiid	= o.getInt("tiid");
					song.buy_datetime	= o.getString("buy_datetime");
					song.buy_utc		= o.getString("buy_utc");
					
					mMyBugsPremiumSongs.add(song);
				}

				return true;
			}
		} catch (JSONException e) {
			mBugsResult = Bugs_Define.JSON_FAIL;
		}

		return false;
	}
	
	
	/**
	 * The piid argument is sent as psid. Returns the skin pak download details only when the
	 * result is true, otherwise null.
	 */
	public BugsBuySkin				BugsBuySkin(int piid, String receipt_data){
		
		try {
			if(!checkNetworkSession()) return null;
			
			HttpUtil util = new HttpUtil();
			util.SetURL(m_szNormalUrl + "skin/purchase");
			setDefaultParam(util);
			util.AddParam("psid", Integer.toString(piid));
			util.AddParam("sinfo", mSessionInfo);
			util.AddParam("receipt_data", receipt_data);
			
			JSONObject json = util.ExcuteResult();
			if(json==null) {
				mBugsResult = Bugs_Define.JSON_FAIL;
				return null;
			}
			JSONObject obj = checkResultObject(json);
			if(obj==null) return null;
				
			String strResult = obj.getString("result");
			if(strResult.equals("true")) {
				
				BugsBuySkin pattern = new BugsBuySkin();
				pattern.pak_url 	= obj.getString("pak_url");
				pattern.pak_datetime= obj.getString("pak_datetime");
				pattern.pak_crc32	= obj.getString("pak_crc32");
				pattern.pak_size	= obj.getInt("pak_size");
					
				return pattern;
			}
		} catch (JSONException e) {
			mBugsResult = Bugs_Define.JSON_FAIL;
		}

		return null;
	}
	/**
	 * Needs a session. Refreshes the nickname, star points from money and coupons, copies the star
	 * points into GameOptionData.StartPoint, and rebuilds the owned premium-song list unless
	 * premiums is NONE, in which case that list is left as it was. A non-success reply is recorded
	 * as JSON_FAIL, replacing the server's code.
	 */
	public boolean BugsGetMyInfo()			{
		boolean ret = false;
		try {
			if(!checkNetworkSession()) return false;
			
			HttpUtil util = new HttpUtil();
			util.SetURL(m_szNormalUrl + "myinfo");
			setDefaultParam(util);
			util.AddParam("sinfo", mSessionInfo);
			
			JSONObject json = util.ExcuteResult();
			if(json==null) {
				mBugsResult	= Bugs_Define.JSON_FAIL;
			}
			else{
				JSONObject obj = checkResultObject(json);
				if(obj==null) {
					mBugsResult = Bugs_Define.JSON_FAIL;
				}
				else
				{
					mBugsMyInfo.Clear();
					mBugsMyInfo.nickname   = obj.getString("nickname");
					mBugsMyInfo.starPoint = obj.getInt("money");
					mBugsMyInfo.musicCoupon = obj.getInt("coupon");
					GameOptionData.StartPoint = mBugsMyInfo.starPoint;
					JSONArray arr = null;
					// "premiums" is the string "NONE" when nothing was bought
					if(!obj.getString("premiums").matches("NONE")){
						arr = obj.getJSONArray("premiums");
						mMyBugsPremiumSongs.clear();
						for(int i = 0; i < arr.length(); i++){
							JSONObject o = arr.getJSONObject(i);
							BugsMyPremiumSong song = new BugsMyPremiumSong();
							song.slid = o.getInt("slid");
							song.tiid = o.getInt("tiid");
							song.buy_datetime = o.getString("buy_datetime");
							song.buy_utc = o.getString("buy_utc");
							mMyBugsPremiumSongs.add(song);
						}
					}
					ret = true;
				}
			}
		} catch (Exception ex) {
			mBugsResult	= Bugs_Define.JSON_FAIL;
		}
			
		return ret;
	}
	
	public ArrayList<Integer> BugsMyItem(){
		
		ArrayList<Integer> ret = null;
		// The cached info is left as is; only the owned skin list is fetched here.
		try {
			if(!checkNetworkSession()) return ret;
			
			HttpUtil util = new HttpUtil();
			util.SetURL(m_szNormalUrl + "myitem");
			setDefaultParam(util);
			util.AddParam("sinfo", mSessionInfo);
			
			JSONObject json = util.ExcuteResult();
			if(json==null) {
				mBugsResult	= Bugs_Define.JSON_FAIL;
				return null;
			}
			
			JSONObject obj = checkResultObject(json);
			if(obj==null) {
				mBugsResult = Bugs_Define.JSON_FAIL;
				return null;
			}
			
			// A skins entry without psid makes getArrayInt return null, so the caller gets null
			// without a JSON_FAIL code.
			ret = getArrayInt(obj.getJSONArray("skins"), "psid");
		} catch (Exception ex) {
			mBugsResult	= Bugs_Define.JSON_FAIL;
		}
		
		return ret;
	}
	
	/**
	 * Sends the stack trace and hash code with a fixed report id. True means a reply was parsed;
	 * its result code is not checked, and errors are swallowed.
	 */
	public boolean BugsStacktraceLog(String szMsg, String stackTrace, int hashCode){
		
		boolean ret = false;
		try {
			HttpUtil util = new HttpUtil();
			util.SetURL(m_szNormalUrl + "iap/logging");
			setDefaultParam(util);
			util.AddParam("report_id", Integer.toString(500));
			util.AddParam("col5", stackTrace);
			util.AddParam("num1", Integer.toString(hashCode));
			JSONObject json = util.ExcuteResult();
			ret = (json!=null);
		}catch(Exception e){}
		return ret;
	}
	
	/**
	 * Needs no session. Returns every achievement definition, or null with the result code set on
	 * any failure.
	 */
	public ArrayList<BugsAchievement> BugsAchievementList () {
		
		try {
			HttpUtil util = new HttpUtil();
			util.SetURL(m_szNormalUrl + "achievement/list");
			setDefaultParam(util);
			
			JSONObject json = util.ExcuteResult();
			if(json==null) {
				mBugsResult = Bugs_Define.JSON_FAIL;
				return null;
			}
			JSONArray arr = checkResultArray(json);
			if(arr==null) return null;
				
			ArrayList<BugsAchievement> achieves = new ArrayList<BugsAchievement>(arr.length());
			int count = arr.length();
			for(int i=0; i!=count; ++i){
				JSONObject o = arr.getJSONObject(i);
				if(o==null) break;
				BugsAchievement achieve = new BugsAchievement();
				achieve.atid		= o.getInt("atid");
				achieve.key			= o.getString("key");
				achieve.name		= o.getString("name");
				achieve.relation	= o.getString("relation");
				achieve.category	= o.getString("category");
				achieve.dscr		= o.getString("dscr");
				achieves.add(i, achieve);
			}
			
			return achieves;
			
		} catch (Exception e) {
			mBugsResult = Bugs_Define.JSON_FAIL;
		}
		return null;
	}
	
	/**
	 * Needs a session. Replaces the cached achievements and the id map that getPatterns uses,
	 * reading each rank from its condition. Each value is added to GameOptionData.SongClearCount,
	 * which is not reset here. A value that is not an integer ends the load with JSON_FAIL after
	 * the earlier rows were stored.
	 */
	public boolean	BugsAchievementLoad(){
		
		try {
			
			if(!checkNetworkSession()) return false;
			
			HttpUtil util = new HttpUtil();
			util.SetURL(m_szNormalUrl + "achievement/load");
			setDefaultParam(util);
			util.AddParam("sinfo", mSessionInfo);
			
			JSONObject obj = util.ExcuteResult();
			if(obj==null) {
				mBugsResult = Bugs_Define.JSON_FAIL;
				return false;
			}
			JSONArray arr = checkResultArray(obj);
			if(arr==null) return false;
			
			mBugsAchievements.clear();
			mBugsRemotePatternAchievementd.clear();
			
			for(int i=0; i != arr.length(); ++i){
				JSONObject o = arr.getJSONObject(i);
				if(o==null) break;
				BugsMyAchievement mAchieve = new BugsMyAchievement();
				String condition	= o.getString("condition");
				int id				= o.getInt("id");
				mAchieve.atid		= o.getInt("atid");
				mAchieve.value		= o.getString("value");
				mAchieve.condition	=condition;
				mAchieve.id			=id;
				
				// condition holds "rank=N"; the digit follows the 5-character "rank=" prefix
				int _idx = condition.indexOf("rank");
				// Example: version=1.0:rank=3:allcom=0 finds rank at index 12, so charAt(17) is 3.
				// Only one character is read, so ranks are taken as a single digit, and a
				// condition without rank leaves the field at its default.
				if(_idx >=0) mAchieve.rank = Character.getNumericValue(condition.charAt(_idx+5));
				mBugsRemotePatternAchievementd.put(id, mAchieve);
			
				mBugsAchievements.add(i, mAchieve);
				GameOptionData.SongClearCount += Integer.parseInt(mAchieve.value);
			}
			
		} catch (Exception e) {
			mBugsResult = Bugs_Define.JSON_FAIL;
			return false;
		}
		return true;
	}
	
	/**
	 * Needs a session and sends szData as given; returns true only when the reply's result is
	 * true.
	 */
	public boolean	BugsAchievementSave(String szData){
		
		try {
			if(!checkNetworkSession()) return false;
			
			HttpUtil util = new HttpUtil();
			util.SetURL(m_szNormalUrl + "achievement/save");
			setDefaultParam(util);
			util.AddParam("sinfo", mSessionInfo);
			
			util.AddParam("data", szData);
			
			JSONObject json = util.ExcuteResult();
			if(json==null) {
				mBugsResult = Bugs_Define.JSON_FAIL;
				return false;
			}
			JSONObject obj = checkResultObject(json);
			if(obj==null) return false;
			
			String strResult = obj.getString("result");
			if(strResult.equals("true")) return true;

		} catch (JSONException ex) {
			mBugsResult	= Bugs_Define.JSON_FAIL;
		}
		
		return false;
	}
	
	/**
	 * Builds one achievement entry with atid 81 for single play and 82 otherwise, the pattern piid
	 * as id, and a condition in the rank=N form that BugsAchievementLoad parses. Example: version
	 * 1.2, rank 3 and combo count 5 give version=1.2:rank=3:allcom=5. The whole text is then
	 * Base64-encoded by FileUtil.
	 */
	public String	MakeAchievementData(boolean _singlePlay, int piid, String szVersion, int rank, int all_combo_count){
		
		int atid  = 81;
		if(!_singlePlay) atid = 82;
		String szCondition = String.format("version=%s:rank=%d:allcom=%d", szVersion, rank , all_combo_count);

		
		
		String szMake = String.format("[{\"atid\"=\"%d\", \"value\"=\"1\", \"condition\"=\"%s\", \"id\"=\"%d\"}]",
										atid, szCondition, piid
										);
		return FileUtil.getInstance().Base64Encode(szMake);
		
	}
	
	/**
	 * Needs a session. Sends the hash as id and the nickname as data, along with the score,
	 * factors, digest and money. On success, the star points, coupons and previous high score are
	 * taken from the reply.
	 */
	public boolean	BugsScoreSave(String hash, String nick, int score, String score_factors, String hash_digest, int money)			{
		try {
			if(!checkNetworkSession()) return false;
			
			HttpUtil util = new HttpUtil();
			util.SetURL(m_szNormalUrl + "score/save");
			setDefaultParam(util);
			util.AddParam("sinfo", mSessionInfo);
			
			util.AddParam("id", hash);
			util.AddParam("data", nick);
			util.AddParam("score", Integer.toString(score));
			util.AddParam("score_factors", score_factors);
			util.AddParam("score_digest", hash_digest);
			util.AddParam("money",Integer.toString(money));
			
			JSONObject json = util.ExcuteResult();
			
			if(json==null) {
				mBugsResult = Bugs_Define.JSON_FAIL;
				return false;
			}
			JSONObject obj = checkResultObject(json);
			if(obj==null) return false;
			
			
			String strResult = obj.getString("result");
			if(strResult.equals("true")) {
				mBugsMyInfo.starPoint = obj.getInt("money");
				mBugsMyInfo.musicCoupon = obj.getInt("coupon");
				GameResultData.beforeHighscore = obj.getInt("score");
				return true;
			}
		} catch (JSONException e) {
			mBugsResult	= Bugs_Define.JSON_FAIL;
		}

		return false;
	}
	
	/**
	 * Builds two entries for the same tiid, igid 61 with impactCount and igid 62 with refillCount,
	 * and Base64-encodes the text.
	 */
	public String MakeItemUsingData(int tiid, int impactCount, int refillCount){
	
		String szMake = String.format("[{\"igid\"=\"61\", \"cnt\"=\"%d\", \"tiid\"=\"%d\"}, {\"igid\"=\"62\", \"cnt\"=\"%d\", \"tiid\"=\"%d\"}]",
											impactCount, tiid, refillCount, tiid
										);

		return FileUtil.getInstance().Base64Encode(szMake); 
	}
	
	
	/**
	 * Redeems a ticket code; on failure the server's code stays in mBugsResult for GetResult.
	 */
	public boolean	BugsInputTicket(String code)			{
		
		try {
			if(!checkNetworkSession()) return false;

			HttpUtil util = new HttpUtil();
			util.SetURL(m_szNormalUrl + "ticket/provide");
						
			setDefaultParam(util);
			util.AddParam("sinfo", mSessionInfo);
			
			util.AddParam("ticket", code);
			
			JSONObject json = util.ExcuteResult();
			if(json==null) {
				mBugsResult	= Bugs_Define.JSON_FAIL;
				return false;
			}

			JSONObject obj = checkResultObject(json);
			if(obj==null) return false;
			
			String strResult = obj.getString("result");
			if(strResult.equals("true")) return true;
			
		} catch (JSONException ex) {
			mBugsResult	= Bugs_Define.JSON_FAIL;
		}
		
		return false;
	}
	
	
	
	
	/**
	 * Fetches the notice file from a fixed template filled with the service id, with ?1 appended,
	 * without device parameters or the api.common envelope. It stores the maintenance state, the
	 * message and the update, news and notice links in BugsNotice. The zip fields are optional: if
	 * either is missing, the ones not yet read keep their earlier values. A JSONException returns
	 * false without changing mBugsResult.
	 */
	public boolean BugsGetNotice() throws UnsupportedEncodingException {
		
		boolean ret = false;
		
		try {
			String szURL = String.format(m_szBugsNotice, m_szServiceID) + "?1";
			
			HttpUtil util = new HttpUtil();
			util.SetURL(szURL);

			JSONObject obj = util.ExcuteResult();
			if(obj==null){
				mBugsResult = Bugs_Define.JSON_FAIL;
				ret = false;
			}
			else{
				BugsNotice.isMaintenance = (obj.getInt("maintenance")==1);

				
				// Re-decode the message, which arrives as ISO-8859-1 text holding UTF-8 bytes
				byte[] homeTitle1 = obj.getString("maintenance_message").getBytes("8859_1");
				String homeTitle  = new String(homeTitle1,"UTF-8");
				BugsNotice.MaintenaceMsg = homeTitle;
				
				BugsNotice.updateVER = obj.getJSONObject("version_up_webpage").getString("version");
				BugsNotice.updateURL = obj.getJSONObject("version_up_webpage").getString("url");
				BugsNotice.newsURL = obj.getString("news_event_url");
				BugsNotice.noticeURL = obj.getJSONObject("notice_webpage").getString("url");
				try{
					BugsNotice.updateZip = obj.getJSONObject("version_up_webpage").getString("zip");
					BugsNotice.noticeZip = obj.getJSONObject("notice_webpage").getString("zip");
				}catch(JSONException e){}
				
				ret = true;
			}
		} catch (JSONException ex) {
		}
		
		return ret;
	}
	
	private static final String m_szBugsNotice			= "https://files.example/bugspub/%s/tapsonic.json";
	
	/**
	 * Fills the payment page query with the service id, device id, coupon id and session, in that
	 * order; String.format writes a null device id or session as the text null.
	 */
	public String BuildPurchaseURL(String strCouponID){
		
		String szPayment = "https://api.game.example/moblie/pay/step1?sid=%s&did=%s&pcid=%s&sinfo=%s";
		String strURL = String.format(szPayment, m_szServiceID, mDeviceID, strCouponID, mSessionInfo);
		
		
		return strURL;
	}
	
	/**
	 * Unlocks every pattern of the first track with this tiid in the free and new lists, then in
	 * BugsDB, so the caches and database stay in step; mBugsTracks is not changed.
	 */
	public void UpdateTrackUnlock (int tiid) {
		if (mBugsFreeTracks != null && mBugsFreeTracks.isEmpty() == false) {
			for (int index =0; index < mBugsFreeTracks.size(); ++index)
				if (mBugsFreeTracks.get(index).tiid == tiid) {
					for (int patInndex =0; patInndex < mBugsFreeTracks.get(index).patterns.size(); ++patInndex) {
						mBugsFreeTracks.get(index).patterns.get(patInndex).locked = 0;
					}
					
					break;
				}
		}
		
		if (mBugsNewTracks != null && mBugsNewTracks.isEmpty() == false) {
			for (int index =0; index < mBugsNewTracks.size(); ++index)
				if (mBugsNewTracks.get(index).tiid == tiid) {
					for (int patInndex =0; patInndex < mBugsNewTracks.get(index).patterns.size(); ++patInndex) {
						mBugsNewTracks.get(index).patterns.get(patInndex).locked = 0;
					}
					
					break;
				}
		}
		
		
		BugsDB.getDB().UpdateTrackUnlock(tiid);
	}
	
	/**
	 * Sets the rank on the first pattern with this piid in each of the free and new lists, and in
	 * BugsDB. bFind is reset so the second list is searched even after a hit in the first.
	 */
	public void UpdatePatternRank(int piid, int rank){
		
		boolean bFind = false;
		if(mBugsFreeTracks != null && mBugsFreeTracks.isEmpty()==false){
			for(int i=0; i<mBugsFreeTracks.size(); ++i){
				for(int j=0; j<mBugsFreeTracks.get(i).patterns.size(); ++j){
					if(mBugsFreeTracks.get(i).patterns.get(j).piid==piid){
						mBugsFreeTracks.get(i).patterns.get(j).rank = rank;	
						bFind = true;
						break;
					}
				}
				if(bFind) break;
			}
		}
		bFind = false;
		if(mBugsNewTracks != null && mBugsNewTracks.isEmpty()==false){
			for(int i=0; i<mBugsNewTracks.size(); ++i){
				for(int j=0; j<mBugsNewTracks.get(i).patterns.size(); ++j){
					if(mBugsNewTracks.get(i).patterns.get(j).piid==piid){
						mBugsNewTracks.get(i).patterns.get(j).rank = rank;
						bFind = true;
						break;
					}
				}
				if(bFind) break;
			}
		}
		BugsDB.getDB().UpdatePatternRank(piid, rank);
	}
	
	/**
	 * Same search as UpdatePatternRank, clearing locked instead of setting a rank, and the same
	 * change is written to BugsDB.
	 */
	public void UpdatePatternUnlock(int piid){
		
		boolean bFind = false;
		if(mBugsFreeTracks != null && mBugsFreeTracks.isEmpty()==false){
			for(int i=0; i<mBugsFreeTracks.size(); ++i){
				for(int j=0; j<mBugsFreeTracks.get(i).patterns.size(); ++j){
					if(mBugsFreeTracks.get(i).patterns.get(j).piid==piid){
						mBugsFreeTracks.get(i).patterns.get(j).locked = 0;	
						bFind = true;
						break;
					}
				}
				if(bFind) break;
			}
		}
		bFind = false;
		if(mBugsNewTracks != null && mBugsNewTracks.isEmpty()==false){
			for(int i=0; i<mBugsNewTracks.size(); ++i){
				for(int j=0; j<mBugsNewTracks.get(i).patterns.size(); ++j){
					if(mBugsNewTracks.get(i).patterns.get(j).piid==piid){
						mBugsNewTracks.get(i).patterns.get(j).locked = 0;
						bFind = true;
						break;
					}
				}
				if(bFind) break;
			}
		}
		
		
		
		BugsDB.getDB().UpdatePatternUnlock(piid);
	}

}
