// Stand-in for the game platform's service behind com.brareno.core: one in-memory platform, seeded by seed.json.
package com.brareno.core.internal.platform;

import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.MemberAttirbuteDupCheckResult;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberValidator;
import com.brareno.core.internal.model.SnsServiceToken;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.AppProduct;
import com.brareno.core.model.Member;
import com.brareno.core.model.Notice;
import com.brareno.core.model.QuestCompleteType;
import com.brareno.core.model.QuestGroup;
import com.brareno.core.model.QuestRepeatType;
import com.brareno.core.model.ScoreBoardEvent;
import com.brareno.core.model.ScoreBoardEventPeriod;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.VaProduct;
import com.brareno.core.model.YN;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The platform's state: the operator's set-up read from seed.json (apps with their boards,
 * achievements, products, notices, banners and quests; areas; missions) and everything members
 * do afterwards. A fresh platform has no members. Every call checks the app's key and the
 * session, as the real service would, and refuses with the platform's error codes.
 *
 * The features are split by subject: this class holds apps, members and sessions; Social,
 * Boards, Content and Store hold the rest and reach the shared state through it.
 */
public final class Platform {
	private static Platform instance;

	public static synchronized Platform get() {
		if (instance == null) {
			instance = new Platform();
		}
		return instance;
	}

	/** Drops everything members did: the platform starts again from its seed. */
	public static synchronized void reset() {
		instance = null;
	}

	// ---- the caller of a request -------------------------------------------------------------

	/** Who asks: the app (id, key, secret), the device and the session token, if any. */
	public static final class Client {
		public final long appId;
		final String appKey;
		final String appSecret;
		public final String deviceId;
		public String token;

		public Client(long appId, String appKey, String appSecret, String deviceId) {
			this.appId = appId;
			this.appKey = appKey;
			this.appSecret = appSecret;
			this.deviceId = deviceId;
		}
	}

	/** A session handed out by log-in, sign-up or auto log-in, with the member it belongs to. */
	public static final class Grant {
		public final String token;
		public final Member member;
		/** The guest account's apps a sign-up took over, or null. */
		public final ArrayList<App> apps;

		Grant(String token, Member member, ArrayList<App> apps) {
			this.token = token;
			this.member = member;
			this.apps = apps;
		}
	}

	// ---- records -----------------------------------------------------------------------------

	static final class AppRec {
		App app;
		String key;
		String secret;
		String edition;
		boolean adultOnly;
		final Map<Long, Boards.BoardRec> boards = new LinkedHashMap<Long, Boards.BoardRec>();
		final List<Boards.BoardRange> ranges = new ArrayList<Boards.BoardRange>();
		final List<ScoreBoardEventPeriod> periods = new ArrayList<ScoreBoardEventPeriod>();
		final List<ScoreBoardEvent> specialEvents = new ArrayList<ScoreBoardEvent>();
		final List<Content.AchvRec> achievements = new ArrayList<Content.AchvRec>();
		final List<AppProduct> products = new ArrayList<AppProduct>();
		final List<VaProduct> vaProducts = new ArrayList<VaProduct>();
		final List<Notice> notices = new ArrayList<Notice>();
		final List<AppBanner> banners = new ArrayList<AppBanner>();
		final List<QuestGroup> questGroups = new ArrayList<QuestGroup>();
		final List<Content.QuestRec> quests = new ArrayList<Content.QuestRec>();
	}

	static final class MemberRec {
		final long id;
		String email;
		String nickname;
		String salt;
		String passwordHash;
		/** Raised by every password change: sessions of an older generation no longer hold. */
		int passwordGeneration;
		String profileImgUrl;
		String feeling;
		boolean guest;
		String guestDevice;
		boolean adult;
		int adultCheckFailures;
		String friendAcceptCd = "MANUAL";
		/** The county the member's scores count for, from the area the app reported; -1: none. */
		long countySrl = -1;
		final Set<Long> friends = new LinkedHashSet<Long>();
		/** Friend requests received: from whom, when. */
		final Map<Long, Date> requests = new LinkedHashMap<Long, Date>();
		/** Apps played: app id, last time. */
		final Map<Long, Date> apps = new LinkedHashMap<Long, Date>();
		final Map<Long, Achievement.Status> achievements = new HashMap<Long, Achievement.Status>();
		final Map<Long, Content.QuestProgress> quests = new HashMap<Long, Content.QuestProgress>();
		final Map<SnsService, SnsServiceToken> sns = new LinkedHashMap<SnsService, SnsServiceToken>();

		MemberRec(long id) {
			this.id = id;
		}

		Member toMember() {
			return new Member(id, nickname, email, profileImgUrl, feeling, YN.valueOf(guest), YN.valueOf(adult), friendAcceptCd);
		}
	}

	static final class SessionRec {
		final long memberId;
		final long appId;
		int passwordGeneration;

		SessionRec(long memberId, long appId, int passwordGeneration) {
			this.memberId = memberId;
			this.appId = appId;
			this.passwordGeneration = passwordGeneration;
		}
	}

	/** A mail the platform sent (password resets). */
	public static final class Mail {
		public final String to;
		public final String subject;
		public final String body;

		Mail(String to, String subject, String body) {
			this.to = to;
			this.subject = subject;
			this.body = body;
		}
	}

	// ---- state -------------------------------------------------------------------------------

	final Map<Long, AppRec> apps = new LinkedHashMap<Long, AppRec>();
	final Map<Long, MemberRec> members = new LinkedHashMap<Long, MemberRec>();
	final Map<String, SessionRec> sessions = new HashMap<String, SessionRec>();
	final List<Mail> outbox = new ArrayList<Mail>();
	final Set<String> ngWords = new LinkedHashSet<String>();
	private final SecureRandom random = new SecureRandom();
	private long nextMemberId = 10001;

	public final Social social;
	public final Boards boards;
	public final Content content;
	public final Store store;

	private Platform() {
		JSONObject seed = readSeed();
		social = new Social(this);
		boards = new Boards(this);
		content = new Content(this, seed);
		store = new Store(this);
		try {
			JSONArray a = seed.getJSONArray("apps");
			for (int i = 0; i < a.length(); i++) {
				readApp(a.getJSONObject(i));
			}
			JSONArray ng = seed.optJSONArray("ngWords");
			for (int i = 0; ng != null && i < ng.length(); i++) {
				ngWords.add(ng.getString(i).toLowerCase(Locale.US));
			}
		} catch (JSONException e) {
			throw new IllegalStateException("platform seed: " + e.getMessage(), e);
		}
	}

	private static JSONObject readSeed() {
		InputStream in = Platform.class.getResourceAsStream("seed.json");
		if (in == null) {
			throw new IllegalStateException("platform seed com/brareno/core/internal/platform/seed.json is not on the class path");
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("platform seed: " + e.getMessage(), e);
		} finally {
			Util.closeQuietly(in);
		}
	}

	private void readApp(JSONObject o) throws JSONException {
		AppRec r = new AppRec();
		r.key = o.getString("appKey");
		r.secret = o.getString("appSecret");
		r.edition = o.isNull("edition") ? null : o.optString("edition", null);
		r.adultOnly = o.optBoolean("adultOnly");
		r.app = new App(o.getLong("appId"), o.getString("appTitle"), str(o, "shortDesc"), str(o, "longDesc"), str(o, "imageUrl"), str(o, "shopUrl"),
				str(o, "shortShopUrl"), str(o, "mobileLaunchInfo"), YN.valueOf(o.optString("achievementYn", "N")), YN.valueOf(o.optString("leaderboardYn", "N")),
				YN.valueOf(o.optString("androidYn", "Y")));
		boards.readApp(r, o);
		content.readApp(r, o);
		store.readApp(r, o);
		apps.put(r.app.getAppId(), r);
	}

	static String str(JSONObject o, String name) {
		return o.isNull(name) ? null : o.optString(name, null);
	}

	static Date date(String s) {
		try {
			return s == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(s);
		} catch (ParseException e) {
			throw new IllegalStateException("platform seed: bad date " + s, e);
		}
	}

	// ---- apps and sessions ---------------------------------------------------------------------

	static ApiFailException fail(ErrorCode code) {
		return new ApiFailException(code, null);
	}

	static ApiFailException fail(ErrorCode code, String key, String value) {
		Map<String, String> m = new HashMap<String, String>();
		m.put(key, value);
		return new ApiFailException(code, m);
	}

	/** The calling app, once its key and secret check out. */
	AppRec app(Client c) throws ApiFailException {
		AppRec r = apps.get(c.appId);
		if (r == null || !r.key.equals(c.appKey) || !r.secret.equals(c.appSecret)) {
			throw fail(ErrorCode.API_ERR_REQ_WRONG, "reason", "unknown app or wrong app key");
		}
		return r;
	}

	AppRec appById(long appId) throws ApiFailException {
		AppRec r = apps.get(appId);
		if (r == null) {
			throw fail(ErrorCode.API_ERR_REQ_WRONG, "reason", "no app " + appId);
		}
		return r;
	}

	/** The member of the caller's session; the app it plays is recorded as played now. */
	MemberRec me(Client c) throws ApiFailException, TokenExpiredException {
		app(c);
		SessionRec s = c.token == null ? null : sessions.get(c.token);
		MemberRec m = s == null ? null : members.get(s.memberId);
		if (m == null || s.passwordGeneration != m.passwordGeneration) {
			throw new TokenExpiredException("no valid session");
		}
		m.apps.put(c.appId, new Date());
		return m;
	}

	MemberRec member(long id) throws ApiFailException {
		MemberRec m = members.get(id);
		if (m == null) {
			throw fail(ErrorCode.API_ERR_REQ_WRONG, "reason", "no member " + id);
		}
		return m;
	}

	private Grant grant(Client c, MemberRec m, ArrayList<App> apps) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		String token = hex(b);
		sessions.put(token, new SessionRec(m.id, c.appId, m.passwordGeneration));
		m.apps.put(c.appId, new Date());
		return new Grant(token, m.toMember(), apps);
	}

	public synchronized String editionOf(long appId) {
		AppRec r = apps.get(appId);
		return r == null ? null : r.edition;
	}

	public synchronized boolean isAdultOnly(long appId) {
		AppRec r = apps.get(appId);
		return r != null && r.adultOnly;
	}

	/** The mails the platform sent, oldest first. */
	public synchronized List<Mail> sentMails() {
		return new ArrayList<Mail>(outbox);
	}

	ArrayList<App> appsOf(MemberRec m) {
		ArrayList<App> l = new ArrayList<App>();
		List<Map.Entry<Long, Date>> played = new ArrayList<Map.Entry<Long, Date>>(m.apps.entrySet());
		java.util.Collections.sort(played, (x, y) -> y.getValue().compareTo(x.getValue()));
		for (Map.Entry<Long, Date> e : played) {
			AppRec r = apps.get(e.getKey());
			if (r != null) {
				l.add(r.app);
			}
		}
		return l;
	}

	// ---- members -----------------------------------------------------------------------------

	private MemberRec byEmail(String email) {
		for (MemberRec m : members.values()) {
			if (m.email != null && m.email.equalsIgnoreCase(email)) {
				return m;
			}
		}
		return null;
	}

	private MemberRec byNickname(String nickname) {
		for (MemberRec m : members.values()) {
			if (m.nickname != null && m.nickname.equalsIgnoreCase(nickname)) {
				return m;
			}
		}
		return null;
	}

	private boolean isNgWord(String nickname) {
		String n = nickname.toLowerCase(Locale.US);
		for (String w : ngWords) {
			if (n.contains(w)) {
				return true;
			}
		}
		return false;
	}

	private String hash(String salt, String password) {
		try {
			MessageDigest d = MessageDigest.getInstance("SHA-256");
			return hex(d.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	private void setPassword(MemberRec m, String password) {
		byte[] b = new byte[8];
		random.nextBytes(b);
		m.salt = hex(b);
		m.passwordHash = hash(m.salt, password);
		m.passwordGeneration++;
	}

	boolean passwordMatches(MemberRec m, String password) {
		return m.passwordHash != null && password != null && m.passwordHash.equals(hash(m.salt, password));
	}

	/** The session's member when it is the device's guest account, else null. */
	private MemberRec currentGuest(Client c) {
		SessionRec s = c.token == null ? null : sessions.get(c.token);
		MemberRec m = s == null ? null : members.get(s.memberId);
		return m != null && m.guest && s.passwordGeneration == m.passwordGeneration ? m : null;
	}

	public synchronized MemberAttirbuteDupCheckResult checkDuplicate(Client c, MemberAttribute attr, String value) throws ApiFailException {
		app(c);
		if (!MemberValidator.isValidMemberAttrFormat(attr, value)) {
			return MemberAttirbuteDupCheckResult.INVALID;
		}
		MemberRec self = currentGuest(c);
		if (self == null && c.token != null && sessions.get(c.token) != null) {
			self = members.get(sessions.get(c.token).memberId);
		}
		switch (attr) {
		case NICKNAME:
			if (isNgWord(value)) {
				return MemberAttirbuteDupCheckResult.NGWORD;
			}
			MemberRec n = byNickname(value);
			return n != null && n != self ? MemberAttirbuteDupCheckResult.DUPLICATE : MemberAttirbuteDupCheckResult.AVAILABLE;
		case EMAIL:
			MemberRec e = byEmail(value);
			return e != null && e != self ? MemberAttirbuteDupCheckResult.DUPLICATE : MemberAttirbuteDupCheckResult.AVAILABLE;
		default:
			return MemberAttirbuteDupCheckResult.AVAILABLE;
		}
	}

	/**
	 * Signs up. A session on the device's guest account turns that account into the registered
	 * one (its scores and achievements stay, and its apps come back in the answer).
	 */
	public synchronized Grant register(Client c, String email, String nickname, String password) throws ApiFailException {
		app(c);
		if (!MemberValidator.isValidMemberAttrFormat(MemberAttribute.EMAIL, email)) {
			throw fail(ErrorCode.API_ERR_REQ_WRONG, "field", "email");
		}
		if (!MemberValidator.isValidMemberAttrFormat(MemberAttribute.PASSWORD, password)) {
			throw fail(ErrorCode.API_ERR_REQ_WRONG, "field", "password");
		}
		if (byEmail(email) != null) {
			throw fail(ErrorCode.API_ERR_REGISTER_DUP_ACCOUNT);
		}
		MemberRec guest = currentGuest(c);
		MemberRec sameNick = nickname == null ? null : byNickname(nickname);
		if (!MemberValidator.isValidMemberAttrFormat(MemberAttribute.NICKNAME, nickname) || isNgWord(nickname)
				|| (sameNick != null && sameNick != guest)) {
			throw fail(ErrorCode.API_ERR_REQ_WRONG, "field", "nickname");
		}
		MemberRec m = guest != null ? guest : new MemberRec(nextMemberId++);
		ArrayList<App> apps = guest != null ? appsOf(guest) : null;
		m.guest = false;
		m.guestDevice = null;
		m.email = email;
		m.nickname = nickname;
		setPassword(m, password);
		members.put(m.id, m);
		return grant(c, m, apps);
	}

	/**
	 * Logs in by e-mail and password. From the device's guest account the platform first asks to
	 * merge (API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE, with the guest's apps as JSON under "apps"); with
	 * merge the guest's data move to the member and the guest account ends.
	 */
	public synchronized Grant login(Client c, String email, String password, boolean merge) throws ApiFailException {
		app(c);
		MemberRec m = email == null ? null : byEmail(email);
		if (m == null || !passwordMatches(m, password)) {
			throw fail(ErrorCode.API_ERR_AUTH_MEMBER);
		}
		MemberRec guest = currentGuest(c);
		if (guest != null && guest != m) {
			if (!merge) {
				throw fail(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE, "apps", Util.getGson().toJson(appsOf(guest)));
			}
			mergeInto(guest, m);
		}
		return grant(c, m, null);
	}

	private void mergeInto(MemberRec guest, MemberRec m) {
		for (Map.Entry<Long, Date> e : guest.apps.entrySet()) {
			Date mine = m.apps.get(e.getKey());
			if (mine == null || mine.before(e.getValue())) {
				m.apps.put(e.getKey(), e.getValue());
			}
		}
		for (Map.Entry<Long, Achievement.Status> e : guest.achievements.entrySet()) {
			if (e.getValue() == Achievement.Status.DONE || !m.achievements.containsKey(e.getKey())) {
				m.achievements.put(e.getKey(), e.getValue());
			}
		}
		boards.moveScores(guest.id, m.id);
		content.moveStorage(guest.id, m.id);
		members.remove(guest.id);
		for (MemberRec o : members.values()) {
			o.friends.remove(guest.id);
			o.requests.remove(guest.id);
		}
	}

	/** Ends the session. */
	public synchronized boolean logout(Client c) {
		return c.token != null && sessions.remove(c.token) != null;
	}

	/** What an auto log-in came to. */
	public static final class AutoLogin {
		public enum Kind {
			SUCCESS, ADULT_CHECK, PASSWORD_NEEDED, FAIL
		}

		public final Kind kind;
		public final Grant grant;
		public final String email;
		public final String lastLogin;
		public final long memberId;
		public final Throwable error;

		AutoLogin(Kind kind, Grant grant, String email, String lastLogin, long memberId, Throwable error) {
			this.kind = kind;
			this.grant = grant;
			this.email = email;
			this.lastLogin = lastLogin;
			this.memberId = memberId;
			this.error = error;
		}
	}

	/**
	 * Logs the device in again. A saved session that still holds logs its member in (asking for
	 * the adult check first when the app wants it); one that a password change ended asks for
	 * the password. A device with no saved session gets its guest account, made at the first
	 * time.
	 */
	public synchronized AutoLogin autoLogin(Client c) {
		try {
			app(c);
		} catch (ApiFailException e) {
			return new AutoLogin(AutoLogin.Kind.FAIL, null, null, null, 0, e);
		}
		SessionRec s = c.token == null ? null : sessions.get(c.token);
		MemberRec m = s == null ? null : members.get(s.memberId);
		if (m != null && s.passwordGeneration != m.passwordGeneration) {
			Date last = m.apps.get(c.appId);
			String when = last == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(last);
			return new AutoLogin(AutoLogin.Kind.PASSWORD_NEEDED, null, m.email, when, m.id, null);
		}
		if (m == null) {
			for (MemberRec g : members.values()) {
				if (g.guest && c.deviceId != null && c.deviceId.equals(g.guestDevice)) {
					m = g;
				}
			}
		}
		if (m == null) {
			m = new MemberRec(nextMemberId++);
			m.guest = true;
			m.guestDevice = c.deviceId;
			m.nickname = "Guest" + m.id;
			members.put(m.id, m);
		}
		if (s != null) {
			sessions.remove(c.token);
		}
		Grant g = grant(c, m, null);
		boolean adultCheck = apps.get(c.appId).adultOnly && !m.adult;
		return new AutoLogin(adultCheck ? AutoLogin.Kind.ADULT_CHECK : AutoLogin.Kind.SUCCESS, g, m.email, null, m.id, null);
	}

	public synchronized boolean checkPassword(Client c, String password) throws ApiFailException, TokenExpiredException {
		return passwordMatches(me(c), password);
	}

	/** Sets a new random password and mails it; sessions of the member end. */
	public synchronized boolean resetPassword(Client c, String email) throws ApiFailException {
		app(c);
		MemberRec m = email == null ? null : byEmail(email);
		if (m == null) {
			throw fail(ErrorCode.API_ERR_REQ_WRONG, "field", "email");
		}
		String temp = Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8);
		setPassword(m, temp);
		outbox.add(new Mail(m.email, "Your new password", "Your password is now " + temp + ". Change it after you log in."));
		return true;
	}

	/**
	 * The adult check: a resident registration number (6 + 7 digits) with a valid check digit,
	 * of someone 19 or older. Five failed checks lock it.
	 */
	public synchronized Member authAdult(Client c, String name, String ssn1, String ssn2) throws ApiFailException, TokenExpiredException {
		MemberRec m = me(c);
		if (m.adultCheckFailures >= 5) {
			throw fail(ErrorCode.API_ERR_AUTH_EXCEED_SSN_LIMIT);
		}
		String ssn = (ssn1 == null ? "" : ssn1) + (ssn2 == null ? "" : ssn2);
		if (name == null || name.trim().length() == 0 || !ssn.matches("\\d{13}") || !ssnChecks(ssn) || ageOf(ssn) < 19) {
			m.adultCheckFailures++;
			throw fail(ErrorCode.API_ERR_AUTH_ADULT);
		}
		m.adult = true;
		return m.toMember();
	}

	private static boolean ssnChecks(String ssn) {
		int[] w = { 2, 3, 4, 5, 6, 7, 8, 9, 2, 3, 4, 5 };
		int sum = 0;
		for (int i = 0; i < 12; i++) {
			sum += (ssn.charAt(i) - '0') * w[i];
		}
		return (11 - sum % 11) % 10 == ssn.charAt(12) - '0';
	}

	private static int ageOf(String ssn) {
		char g = ssn.charAt(6);
		int century = g == '1' || g == '2' || g == '5' || g == '6' ? 1900 : g == '3' || g == '4' || g == '7' || g == '8' ? 2000 : 1800;
		int year = century + Integer.parseInt(ssn.substring(0, 2));
		int monthDay = Integer.parseInt(ssn.substring(2, 6));
		java.util.Calendar now = java.util.Calendar.getInstance();
		int age = now.get(java.util.Calendar.YEAR) - year;
		if ((now.get(java.util.Calendar.MONTH) + 1) * 100 + now.get(java.util.Calendar.DAY_OF_MONTH) < monthDay) {
			age--;
		}
		return age;
	}

	/**
	 * Changes the e-mail, nickname or password; the e-mail and the password after checking the
	 * password (the member settings send none with a nickname). A new password ends the member's
	 * other sessions; this one goes on.
	 */
	public synchronized Member updateMemberAttr(Client c, MemberAttribute attr, String value, String password) throws ApiFailException, TokenExpiredException {
		MemberRec m = me(c);
		if (attr != MemberAttribute.NICKNAME && !passwordMatches(m, password)) {
			throw fail(ErrorCode.API_ERR_AUTH_MEMBER);
		}
		if (!MemberValidator.isValidMemberAttrFormat(attr, value)) {
			throw fail(ErrorCode.API_ERR_REQ_WRONG, "field", attr.name().toLowerCase(Locale.US));
		}
		switch (attr) {
		case EMAIL:
			MemberRec e = byEmail(value);
			if (e != null && e != m) {
				throw fail(ErrorCode.API_ERR_REQ_DUP_EMAIL);
			}
			m.email = value;
			break;
		case NICKNAME:
			MemberRec n = byNickname(value);
			if (isNgWord(value) || (n != null && n != m)) {
				throw fail(ErrorCode.API_ERR_REQ_WRONG, "field", "nickname");
			}
			m.nickname = value;
			break;
		case PASSWORD:
			setPassword(m, value);
			sessions.get(c.token).passwordGeneration = m.passwordGeneration;
			break;
		}
		return m.toMember();
	}

	public synchronized Member updateFeeling(Client c, String feeling) throws ApiFailException, TokenExpiredException {
		MemberRec m = me(c);
		m.feeling = feeling;
		return m.toMember();
	}

	/** "AUTO" accepts friend requests at once, "MANUAL" keeps them for the member. */
	public synchronized Member updateFriendAccept(Client c, String code) throws ApiFailException, TokenExpiredException {
		MemberRec m = me(c);
		if (!"AUTO".equals(code) && !"MANUAL".equals(code)) {
			throw fail(ErrorCode.API_ERR_REQ_WRONG, "field", "friendAcceptCd");
		}
		m.friendAcceptCd = code;
		return m.toMember();
	}

	/** Keeps the picture the platform stored at url as the member's profile picture. */
	public synchronized Member setProfileImage(Client c, String url) throws ApiFailException, TokenExpiredException {
		MemberRec m = me(c);
		m.profileImgUrl = url;
		return m.toMember();
	}

	/** Records the area the app reports the member in, when it names a known county. */
	public synchronized void reportArea(Client c, String areaName) throws ApiFailException, TokenExpiredException {
		MemberRec m = me(c);
		long county = content.countyOf(areaName);
		if (county > 0) {
			m.countySrl = county;
		}
	}

	public synchronized boolean unregisterDevice(Client c) throws ApiFailException, TokenExpiredException {
		me(c);
		return sessions.remove(c.token) != null;
	}

	// ---- SNS ---------------------------------------------------------------------------------

	/** Connects an SNS account; one SNS account belongs to one member only. */
	public synchronized Member registerSnsToken(Client c, SnsServiceToken token) throws ApiFailException, TokenExpiredException {
		MemberRec m = me(c);
		if (token == null || token.snsUserId == null || token.snsUserId.length() == 0) {
			throw fail(ErrorCode.API_ERR_REQ_SNS_REGISTER);
		}
		for (MemberRec o : members.values()) {
			SnsServiceToken t = o.sns.get(token.service);
			if (o != m && t != null && t.snsUserId.equals(token.snsUserId)) {
				throw fail(ErrorCode.API_ERR_REQ_SNS_REGISTER, "reason", "connected to another member");
			}
		}
		m.sns.put(token.service, token);
		return m.toMember();
	}

	public synchronized boolean unregisterSnsToken(Client c, SnsService service) throws ApiFailException, TokenExpiredException {
		return me(c).sns.remove(service) != null;
	}

	public synchronized List<SnsService> snsConnections(Client c) throws ApiFailException, TokenExpiredException {
		return new ArrayList<SnsService>(me(c).sns.keySet());
	}

	/**
	 * No real SNS: a Twitter account is whoever gives a non-empty id and password; the token
	 * names that id.
	 */
	public synchronized SnsServiceToken twitterToken(Client c, String id, String password) throws ApiFailException {
		app(c);
		if (id == null || id.trim().length() == 0 || password == null || password.length() == 0) {
			throw fail(ErrorCode.API_ERR_AUTH_MEMBER);
		}
		return new SnsServiceToken(SnsService.TWT, id.trim(), "twt-" + hash(id.trim(), password).substring(0, 24), hash(password, id.trim()).substring(0, 24));
	}

	// ---- the test's switch for payments ----------------------------------------------------------

	/** Payments answer unpaid unless this is set (only tests set it). */
	public synchronized void setPurchasesGoThrough(boolean b) {
		store.purchasesGoThrough = b;
	}
}
