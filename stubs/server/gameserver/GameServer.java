/* Stand-in for the game's own API server (the host the native library names): accounts, shop and catalogue over HTTP on 127.0.0.1. */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import co.kr.tortara.util.XteaCipher;

/**
 * Answers the client's requests in the envelope ApiClient reads, from in-memory
 * accounts and sessions and from a catalogue folder (catalogue.json plus the files it names, served under
 * /files/). Every reply is computed from the request, the state earlier requests left, and the catalogue.
 */
public final class GameServer {
	/** The setting Natives.NativeGetHostAdderss() returns. */
	public static final String URL_PROPERTY = "tapsonic.server.url";

	private final HttpServer http;
	private final File folder;
	private final JSONObject cat;
	private final String version;
	/**
	 * Accounts and sessions live only in memory. Nothing survives stop() or a new instance, and a
	 * session id stays valid until then because sessions never expire.
	 */
	private final Map<String, Account> sessions = new HashMap<>();
	private final List<Account> accounts = new ArrayList<>();
	private final Map<Integer, Integer> plays = new HashMap<>();
	private final Map<String, String> mails = new HashMap<>();
	private final Random random = new Random();

	/** One player: bound to a device, optionally to an e-mail, with its points, coupons and purchases. */
	private static final class Account {
		String did, email, password, nickname;
		int money, coupon, feedPaid, feedChecks;
		final JSONArray premiums = new JSONArray();
		final Map<String, Integer> items = new HashMap<>();
		final List<Integer> badgesSeen = new ArrayList<>();
		final Map<String, JSONObject> achievements = new LinkedHashMap<>();
		final List<Integer> played = new ArrayList<>();
		final List<String> ticketsUsed = new ArrayList<>();
	}

	/** A failed request: its result_code and result_memo. */
	private static final class Refusal extends Exception {
		final int code;

		Refusal(int code, String memo) {
			super(memo);
			this.code = code;
		}
	}

	private GameServer(int port, File catalogue) throws IOException, JSONException {
		folder = catalogue;
		cat = new JSONObject(new String(Files.readAllBytes(new File(catalogue, "catalogue.json").toPath()), StandardCharsets.UTF_8));
		version = cat.getString("version");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
	}

	/** Starts on 127.0.0.1 (port 0: a free port) over the given catalogue folder and points the client's setting at it. */
	public static GameServer start(int port, File catalogue) throws IOException, JSONException {
		GameServer server = new GameServer(port, catalogue);
		server.http.start();
		System.setProperty(URL_PROPERTY, server.baseUrl());
		return server;
	}

	/** The last temporary password find-password mailed to the e-mail, or null. */
	public synchronized String mail(String email) {
		return mails.get(email.toLowerCase());
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		if (baseUrl().equals(System.getProperty(URL_PROPERTY))) System.clearProperty(URL_PROPERTY);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				serveFile(ex, path.substring(7));
			} else if (path.matches("/bugspub/[^/]*/tapsonic\\.json")) {
				// No envelope; text/plain without a charset, as the client re-decodes it from Latin-1.
				send(ex, 200, "text/plain", notice().toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/moblie/pay/step1")) {
				// Returns a fixed page holding the catalogue's pay_unpaid text, or the default
				// text when that is absent. Unlike a real payment step, this step takes no
				// payment.
				send(ex, 200, "text/html; charset=UTF-8", ("<html><body><p>" + cat.optString("pay_unpaid", "Payment is not available.")
						+ "</p></body></html>").getBytes(StandardCharsets.UTF_8));
			} else {
				Map<String, String> p = params(ex);
				Object items;
				int code = 1000;
				String memo = "";
				synchronized (this) {
					try {
						items = answer(path, p);
					} catch (Refusal r) {
						items = new JSONObject();
						code = r.code;
						memo = r.getMessage();
					}
				}
				if (items == null) {
					send(ex, 404, "text/plain", new byte[0]);
					return;
				}
				JSONObject common = new JSONObject().put("result_code", code).put("result_memo", memo).put("version", version);
				JSONObject body = new JSONObject().put("api", new JSONObject().put("common", common).put("items", items));
				send(ex, 200, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The items of each path; null for a path this server does not know. */
	private Object answer(String path, Map<String, String> p) throws Exception {
		switch (path) {
			case "/game/login": return p.containsKey("email") ? loginWithEmail(p) : login(p);
			case "/game/register": return register(p);
			case "/game/migrate": return migrate(p);
			case "/game/changepassword": {
				Account a = session(p);
				if (a.password == null || !a.password.equals(p.get("oldpassword"))) throw new Refusal(3014, "wrong password");
				a.password = p.get("newpassword");
				return new JSONObject().put("result", "true");
			}
			case "/game/findpassword": {
				Account a = byEmail(p.get("email"));
				if (a == null) throw new Refusal(3300, "no account with this e-mail");
				// A temporary password replaces the old one and is mailed (mail() reads the last one).
				a.password = UUID.randomUUID().toString().substring(0, 8);
				mails.put(a.email.toLowerCase(), a.password);
				return new JSONObject().put("result", "true");
			}
			case "/game/myinfo": {
				Account a = session(p);
				// The e-mail as ApiClient.loadMyInfo reads it: Base64 of XteaCipher under the key it names.
				String email = a.email == null ? "" : Base64.getEncoder().encodeToString(XteaCipher.encrypt(a.email.getBytes(StandardCharsets.UTF_8), "KEY_PLACEHOLDER_".getBytes()));
				return new JSONObject().put("email", email).put("ad", cat.optBoolean("ad", false)).put("nickname", a.nickname)
						.put("money", a.money).put("coupon", a.coupon).put("premiums", a.premiums.length() == 0 ? "NONE" : a.premiums);
			}
			case "/game/achievement/list": session(p); return cat.getJSONArray("achievement_ids");
			case "/game/achievement/load": return new JSONArray(session(p).achievements.values());
			case "/game/achievement/save": return saveAchievements(session(p), p.get("data"));
			case "/game/product/tracks/chart": return chart();
			case "/game/badges/shop/load": {
				List<Integer> badges = badges(session(p));
				return new JSONObject().put("shop_badge_count", badges.size()).put("slid", new JSONArray(badges));
			}
			case "/game/badges/shop/remove": {
				Account a = session(p);
				a.badgesSeen.add(Integer.parseInt(p.get("bgid")));
				return new JSONObject().put("shop_badge_count", badges(a).size());
			}
			case "/game/product/genre": session(p); return page(cat.getJSONArray("genres"), p);
			case "/tapsonic/song/zrtracks": session(p); return tracks(p);
			case "/game/product/premium": return page(premiumList(), p);
			case "/game/product/newcoupons": {
				JSONArray list = new JSONArray();
				for (JSONObject c : each(cat.getJSONArray("coupons")))
					list.put(copy(c).put("image_url1", url(c.getString("image1"))).put("image_url2", url(c.getString("image2"))));
				return page(list, p).getJSONArray("list");
			}
			case "/game/coupon/premium": return buyPremium(session(p), Integer.parseInt(p.get("slid")));
			case "/game/product/tracks/prelisten": return new JSONObject().put("listen_url", url(track(Integer.parseInt(p.get("tiid"))).getString("mp3")));
			case "/game/mpitems": {
				session(p);
				JSONArray list = new JSONArray();
				for (JSONObject it : each(cat.getJSONArray("items")))
					if (it.getString("type").equals(p.get("type"))) list.put(copy(it).put("image_url", url(it.getString("image"))));
				return page(list, p);
			}
			case "/game/mpitem/purchase": return buyItem(session(p), Integer.parseInt(p.get("mplid")));
			case "/game/config":
				// The v query carries the catalogue version, and serveFile ignores it, so every v
				// gets the same zip. Only the client can tell versions apart by this URL.
				return new JSONObject().put("item", new JSONObject().put("point_shop_zip", url("pointshop.zip") + "?v=" + version));
			case "/game/star_challenge/check": {
				session(p);
				JSONObject c = cat.getJSONObject("challenge");
				JSONObject r = new JSONObject().put("chall_type", c.getString("chall_type")).put("chall_id", c.getInt("chall_id"))
						.put("popup_url", url(c.getString("popup"))).put("coupon", c.getInt("coupon"));
				if (new File(folder, c.getString("popup_dir")).isDirectory()) r.put("popup_zip", url(c.getString("popup_dir") + ".zip"));
				return r;
			}
			case "/game/star_challenge/prize_list": {
				session(p);
				JSONArray list = new JSONArray();
				for (JSONObject prize : prizes(p))
					list.put(new JSONObject().put("prize_id", prize.getInt("prize_id")).put("prize_descript", prize.getString("prize_descript"))
							.put("prize_ratio", prize.getInt("prize_ratio")).put("prize_image_url", url(prize.getString("image"))));
				if (list.length() == 0) throw new Refusal(9001, "no such challenge");
				return new JSONObject().put("list", list);
			}
			case "/game/star_challenge/roulette_lot": return draw(session(p), prizes(p));
			case "/game/brareno/leaderboard": return leaderboards(p);
			case "/game/feed/check": {
				Account a = session(p);
				JSONObject f = cat.getJSONObject("feed");
				// Each check in the event period is a song cleared: a stamp, up to three per reward (feedCheckTime counts them).
				long now = System.currentTimeMillis();
				if (now >= f.getLong("start") && now < f.getLong("end") && a.feedChecks < 3 * f.getInt("max")) a.feedChecks++;
				return new JSONObject().put("startDate", f.getLong("start")).put("endDate", f.getLong("end"))
						.put("feedRewardCoupon", f.getInt("coupon")).put("feedRewardMaxCnt", f.getInt("max")).put("feedPayOutCnt", a.feedPaid)
						.put("feedCheckTime", a.feedChecks);
			}
			case "/game/feed/reward": {
				Account a = session(p);
				JSONObject f = cat.getJSONObject("feed");
				if (a.feedPaid >= Math.min(f.getInt("max"), a.feedChecks / 3)) throw new Refusal(7001, "no feed reward is due");
				a.feedPaid++;
				a.coupon += f.getInt("coupon");
				return new JSONObject().put("coupon", a.coupon);
			}
			case "/game/product/tracks/event": return events(session(p));
			case "/game/ticket/provide": {
				Account a = session(p);
				String ticket = p.get("ticket");
				if (!cat.getJSONObject("tickets").has(ticket) || a.ticketsUsed.contains(ticket)) throw new Refusal(8001, "invalid ticket");
				a.ticketsUsed.add(ticket);
				a.coupon += cat.getJSONObject("tickets").getInt(ticket);
				return new JSONObject().put("result", "true");
			}
			// Checks the session and nothing else. Any device token sent is neither read nor kept,
			// so this server never sends a push.
			case "/game/push/register": session(p); return new JSONObject().put("result", "true");
			case "/game/score/save": return saveScore(session(p), p);
			default: return null;
		}
	}

	private JSONObject login(Map<String, String> p) throws Exception {
		String did = require(p, "did");
		Account a = null;
		for (Account each : accounts) if (did.equals(each.did)) a = each;
		if (a == null) {
			a = new Account();
			JSONObject s = cat.getJSONObject("start");
			a.did = did;
			a.nickname = s.getString("nickname");
			a.money = s.getInt("money");
			a.coupon = s.getInt("coupon");
			accounts.add(a);
		}
		return open(a).put("isEmail", a.email != null).put("revision", cat.getInt("revision"));
	}

	private JSONObject loginWithEmail(Map<String, String> p) throws Exception {
		String did = require(p, "did"), email = p.get("email");
		if (!email.contains("@")) throw new Refusal(3013, "wrong e-mail");
		Account a = byEmail(email);
		if (a == null) throw new Refusal(3011, "no account with this e-mail");
		if (!a.password.equals(p.get("password"))) throw new Refusal(3014, "wrong password");
		if (!did.equals(a.did)) {
			for (Account mine : accounts)
				if (did.equals(mine.did) && mine.email != null) throw new Refusal(6011, "this device is bound to another e-mail");
			throw new Refusal(3012, "this account is on another device");
		}
		return open(a);
	}

	private JSONObject register(Map<String, String> p) throws Exception {
		Account a = session(p);
		String email = p.get("email");
		if (a.email != null) throw new Refusal(6011, "this device is bound to an e-mail");
		if (byEmail(email) != null) throw new Refusal(6012, "this e-mail is used on another device");
		a.email = email;
		a.password = p.get("password");
		if (p.get("nickname") != null && !p.get("nickname").isEmpty()) a.nickname = p.get("nickname");
		return open(a);
	}

	/** Moves the e-mail account to this device; the device's own anonymous account is left behind. */
	private JSONObject migrate(Map<String, String> p) throws Exception {
		Account mine = session(p);
		Account a = byEmail(p.get("email"));
		if (a == null || !a.password.equals(p.get("password"))) throw new Refusal(6013, "wrong e-mail or password");
		if (mine.email != null && mine != a) throw new Refusal(6011, "this device is bound to another e-mail");
		mine.did = null;
		a.did = require(p, "did");
		return open(a);
	}

	private JSONObject open(Account a) throws JSONException {
		String sinfo = UUID.randomUUID().toString();
		sessions.put(sinfo, a);
		return new JSONObject().put("sinfo", sinfo).put("shop_badge_count", badges(a).size());
	}

	private Account session(Map<String, String> p) throws Refusal {
		Account a = sessions.get(p.get("sinfo"));
		if (a == null) throw new Refusal(2001, "no session");
		return a;
	}

	private Account byEmail(String email) {
		for (Account a : accounts) if (email != null && email.equalsIgnoreCase(a.email)) return a;
		return null;
	}

	private static String require(Map<String, String> p, String key) throws Refusal {
		String v = p.get(key);
		if (v == null || v.isEmpty()) throw new Refusal(1001, "missing " + key);
		return v;
	}

	private List<Integer> badges(Account a) throws JSONException {
		List<Integer> list = new ArrayList<>();
		for (JSONObject pr : each(cat.getJSONArray("premium")))
			if (pr.getString("mark_new").equals("Y") && !a.badgesSeen.contains(pr.getInt("slid")) && !owns(a, pr.getInt("tiid")))
				list.add(pr.getInt("slid"));
		return list;
	}

	private static boolean owns(Account a, int tiid) throws JSONException {
		for (int i = 0; i < a.premiums.length(); i++) if (a.premiums.getJSONObject(i).getInt("tiid") == tiid) return true;
		return false;
	}

	private JSONObject buyPremium(Account a, int slid) throws Exception {
		JSONObject product = null;
		for (JSONObject pr : each(cat.getJSONArray("premium"))) if (pr.getInt("slid") == slid) product = pr;
		if (product == null) throw new Refusal(5001, "no such track");
		if (owns(a, product.getInt("tiid"))) throw new Refusal(5002, "this track is already purchased");
		spend(a, product.getInt("coupon"));
		Date now = new Date();
		JSONObject bought = new JSONObject().put("slid", slid).put("tiid", product.getInt("tiid"))
				.put("buy_datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now)).put("buy_utc", Long.toString(now.getTime() / 1000));
		a.premiums.put(bought);
		return new JSONObject().put("result", "true").put("coupon", a.coupon).put("list", new JSONArray().put(bought));
	}

	private JSONObject buyItem(Account a, int mplid) throws Exception {
		for (JSONObject it : each(cat.getJSONArray("items"))) {
			if (it.getInt("mplid") != mplid) continue;
			spend(a, it.getInt("coupon"));
			String code = it.getString("mpitem_code");
			a.items.merge(code, it.getInt("mpitem_cnt"), Integer::sum);
			return new JSONObject().put("result", true).put("coupon", a.coupon).put("money", a.money).put("mpid", it.getInt("mpid"))
					.put("mpitem_cnt", a.items.get(code)).put("mpitem_code", code);
		}
		throw new Refusal(5001, "no such item");
	}

	private void spend(Account a, int coupons) throws Refusal {
		if (a.coupon < coupons) throw new Refusal(5000, cat.optString("coupon_short", "Not enough coupons."));
		a.coupon -= coupons;
	}

	/** data: Base64 of [{"atid"="81", "value"="1", "condition"="...", "id"="7"}, ...] ('=' separates keys from values). */
	private JSONObject saveAchievements(Account a, String data) throws Exception {
		String text = new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8);
		Matcher record = Pattern.compile("\\{([^}]*)\\}").matcher(text);
		while (record.find()) {
			JSONObject ach = new JSONObject();
			Matcher pair = Pattern.compile("\"(\\w+)\"\\s*[=:]\\s*\"([^\"]*)\"").matcher(record.group(1));
			while (pair.find()) ach.put(pair.group(1), pair.group(2));
			int atid = Integer.parseInt(ach.getString("atid")), id = Integer.parseInt(ach.getString("id"));
			a.achievements.put(atid + ":" + id, new JSONObject().put("atid", atid).put("id", id)
					.put("value", Integer.parseInt(ach.optString("value", "0"))).put("condition", ach.optString("condition")));
		}
		return new JSONObject().put("result", "true");
	}

	private JSONObject saveScore(Account a, Map<String, String> p) throws Exception {
		int piid = Integer.parseInt(p.get("piid")), score = Integer.parseInt(p.get("score"));
		a.money += Integer.parseInt(p.getOrDefault("money", "0"));
		a.played.add(piid);
		for (JSONObject t : each(cat.getJSONArray("tracks")))
			for (JSONObject pt : each(t.getJSONArray("pattern"))) if (pt.getInt("piid") == piid) plays.merge(t.getInt("tiid"), 1, Integer::sum);
		return new JSONObject().put("result", "true").put("money", a.money).put("coupon", a.coupon).put("score", score);
	}

	/** The event tracks with the account's plays left: remain_cnt less its saved plays of the track's patterns, unless unlimit_yn is Y. */
	private JSONObject events(Account a) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject e : each(cat.getJSONArray("events"))) {
			int left = e.getInt("remain_cnt");
			for (JSONObject pt : each(track(e.getInt("tiid")).getJSONArray("pattern"))) left -= Collections.frequency(a.played, pt.getInt("piid"));
			list.put(e.getString("unlimit_yn").equals("Y") ? e : copy(e).put("remain_cnt", Math.max(0, left)));
		}
		return new JSONObject().put("list", list);
	}

	/** Tracks ranked by the plays saved here, catalogue order breaking ties. */
	private JSONObject chart() throws JSONException {
		List<JSONObject> tracks = each(cat.getJSONArray("tracks"));
		List<JSONObject> ranked = new ArrayList<>(tracks);
		ranked.sort((x, y) -> plays.getOrDefault(y.optInt("tiid"), 0) - plays.getOrDefault(x.optInt("tiid"), 0));
		JSONArray list = new JSONArray();
		for (int i = 0; i < ranked.size(); i++) list.put(new JSONObject().put("tiid", ranked.get(i).getInt("tiid")).put("rank", i + 1));
		return new JSONObject().put("chartid", cat.getInt("chart_id")).put("list", list);
	}

	/** The tracks changed after the client's revision, as Base64 of deflated JSON. */
	private JSONObject tracks(Map<String, String> p) throws Exception {
		int since = Integer.parseInt(p.getOrDefault("revision", "0"));
		JSONArray changed = new JSONArray();
		for (JSONObject t : each(cat.getJSONArray("tracks"))) {
			if (t.getInt("revision") <= since) continue;
			JSONObject m = copy(t);
			m.remove("mp3");
			m.remove("image");
			changed.put(m.put("image_url", url(t.getString("image"))).put("image_thumb_url", url(t.getString("image")))
					.put("track_url", url(t.getString("mp3"))));
		}
		JSONObject page = page(changed, p);
		Deflater deflater = new Deflater();
		deflater.setInput(page.getJSONArray("list").toString().getBytes(StandardCharsets.UTF_8));
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while (!deflater.finished()) out.write(buffer, 0, deflater.deflate(buffer));
		return page.put("list", Base64.getEncoder().encodeToString(out.toByteArray())).put("revision", cat.getInt("revision"));
	}

	private JSONArray premiumList() throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject pr : each(cat.getJSONArray("premium"))) {
			JSONObject t = track(pr.getInt("tiid"));
			list.put(copy(pr).put("track_nm", t.getString("track_nm")).put("album_nm", t.getString("album_nm"))
					.put("artist_nm", t.getString("artist_nm")).put("listen_url", url(t.getString("mp3")))
					.put("image_url", url(t.getString("image"))).put("image_thumb_url", url(t.getString("image"))));
		}
		return list;
	}

	private List<JSONObject> prizes(Map<String, String> p) throws JSONException {
		JSONObject c = cat.getJSONObject("challenge");
		return Integer.toString(c.getInt("chall_id")).equals(p.get("chall_id")) ? each(c.getJSONArray("prizes")) : new ArrayList<>();
	}

	/** Draws a prize weighted by prize_ratio and grants its coupons. */
	private JSONObject draw(Account a, List<JSONObject> prizes) throws Exception {
		int total = 0;
		for (JSONObject prize : prizes) total += prize.getInt("prize_ratio");
		if (total <= 0) throw new Refusal(9001, "no such challenge");
		int n = random.nextInt(total);
		for (JSONObject prize : prizes) {
			n -= prize.getInt("prize_ratio");
			if (n < 0) {
				a.coupon += prize.optInt("coupon");
				return new JSONObject().put("got_prize_id", Integer.toString(prize.getInt("prize_id")));
			}
		}
		throw new IllegalStateException();
	}

	/** Board ids: the total and per-line boards from the catalogue; a track's board is 10000 + tiid * 10 + line, a pattern's 20000 + piid. */
	private JSONObject leaderboards(Map<String, String> p) throws JSONException {
		JSONObject b = cat.getJSONObject("leaderboards");
		if (p.containsKey("piid")) return new JSONObject().put("lbid", 20000 + Integer.parseInt(p.get("piid")));
		if (!p.containsKey("tiid"))
			return new JSONObject().put("total_leaderboard_id", b.getInt("total")).put("total_4line_leaderboard_id", b.getInt("line4"))
					.put("total_5line_leaderboard_id", b.getInt("line5")).put("total_6line_leaderboard_id", b.getInt("line6"));
		int tiid = Integer.parseInt(p.get("tiid")), line = Integer.parseInt(p.get("line"));
		JSONArray patterns = new JSONArray();
		for (JSONObject pt : each(track(tiid).getJSONArray("pattern")))
			if (pt.getString("pattern_code").startsWith(line + ":")) patterns.put(new JSONObject().put(Integer.toString(pt.getInt("piid")), 20000 + pt.getInt("piid")));
		return new JSONObject().put("track_leaderboard_id", 10000 + tiid * 10 + line).put("pattern_leaderboard_list", patterns);
	}

	private JSONObject notice() throws JSONException {
		JSONObject n = copy(cat.getJSONObject("notice"));
		JSONObject up = n.getJSONObject("version_up_webpage"), page = n.getJSONObject("notice_webpage");
		up.put("url", url(up.getString("url"))).put("zip", url(up.getString("zip")));
		page.put("url", url(page.getString("url"))).put("zip", url(page.getString("zip")));
		return n.put("news_event_url", url(n.getString("news_event_url")));
	}

	/** One page of a list: page (from 1) and listcnt, with the true count. */
	private static JSONObject page(JSONArray all, Map<String, String> p) throws JSONException {
		int page = Integer.parseInt(p.getOrDefault("page", "1")), size = Integer.parseInt(p.getOrDefault("listcnt", "30"));
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++) list.put(all.get(i));
		return new JSONObject().put("count", all.length()).put("list", list);
	}

	private JSONObject track(int tiid) throws JSONException {
		for (JSONObject t : each(cat.getJSONArray("tracks"))) if (t.getInt("tiid") == tiid) return t;
		throw new JSONException("no track " + tiid);
	}

	private String url(String file) {
		return baseUrl() + "/files/" + file;
	}

	private static List<JSONObject> each(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
		return list;
	}

	private static JSONObject copy(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}

	/** A file of the catalogue folder; name.zip of a folder name is that folder zipped. Honours "Range: bytes=N-". */
	private void serveFile(HttpExchange ex, String name) throws IOException {
		File file = new File(folder, name).getCanonicalFile();
		File dir = new File(folder, name.replaceAll("\\.zip$", "")).getCanonicalFile();
		byte[] data;
		if (!file.getPath().startsWith(folder.getCanonicalPath())) data = null;
		else if (file.isFile()) data = Files.readAllBytes(file.toPath());
		else if (name.endsWith(".zip") && dir.isDirectory()) data = zip(dir);
		else data = null;
		if (data == null) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d+-")) {
			int from = Math.min(data.length, Integer.parseInt(range.substring(6, range.length() - 1)));
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
			byte[] rest = new byte[data.length - from];
			System.arraycopy(data, from, rest, 0, rest.length);
			send(ex, 206, "application/octet-stream", rest);
		} else {
			send(ex, 200, name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".png") ? "image/png" : "application/octet-stream", data);
		}
	}

	private static byte[] zip(File dir) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			List<File> files = new ArrayList<>();
			collect(dir, files);
			for (File f : files) {
				String name = dir.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
				zip.putNextEntry(new ZipEntry(f.isDirectory() ? name + "/" : name)); // a folder's own entry first, as zip tools write
				if (f.isFile()) zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
		return out.toByteArray();
	}

	private static void collect(File dir, List<File> files) {
		File[] children = dir.listFiles();
		if (children == null) return;
		java.util.Arrays.sort(children);
		for (File f : children) {
			files.add(f);
			if (f.isDirectory()) collect(f, files);
		}
	}

	/** The form body and the query string. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String query = ex.getRequestURI().getRawQuery();
		for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
			if (part.isEmpty()) continue;
			int eq = part.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "UTF-8");
			p.put(key, eq < 0 ? null : URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
		}
		return p;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}
}
