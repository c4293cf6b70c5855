// Stand-in for the game platform's service behind com.brareno.core: achievements, quests, missions, notices, banners, storage, areas.
package com.brareno.core.internal.platform;

import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.model.Banner;
import com.brareno.core.internal.model.FriendCompare;
import com.brareno.core.internal.model.Mission;
import com.brareno.core.internal.platform.Platform.AppRec;
import com.brareno.core.internal.platform.Platform.Client;
import com.brareno.core.internal.platform.Platform.MemberRec;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.District;
import com.brareno.core.model.MemberAchvSummary;
import com.brareno.core.model.MemberAppInfo;
import com.brareno.core.model.Notice;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.Quest;
import com.brareno.core.model.QuestCompleteType;
import com.brareno.core.model.QuestGroup;
import com.brareno.core.model.QuestRepeatType;
import com.brareno.core.model.Storage;
import com.brareno.core.model.YN;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Content {
	static final class AchvRec {
		final long id;
		final String title;
		final String desc;
		final String imgUrl;
		final int point;
		/** Hidden achievements stay LOCK until posted otherwise. */
		final boolean hidden;

		AchvRec(long id, String title, String desc, String imgUrl, int point, boolean hidden) {
			this.id = id;
			this.title = title;
			this.desc = desc;
			this.imgUrl = imgUrl;
			this.point = point;
			this.hidden = hidden;
		}
	}

	static final class QuestRec {
		final long id;
		final long groupId;
		final String title;
		final QuestRepeatType repeatType;
		final QuestCompleteType completeType;
		final long goal;

		QuestRec(long id, long groupId, String title, QuestRepeatType repeatType, QuestCompleteType completeType, long goal) {
			this.id = id;
			this.groupId = groupId;
			this.title = title;
			this.repeatType = repeatType;
			this.completeType = completeType;
			this.goal = goal;
		}
	}

	static final class QuestProgress {
		long count;
		boolean complete;
		/** The day or week the progress counts for, as yyyyDDD or yyyyWW. */
		int round;
	}

	private final Platform p;
	private final List<District> districts = new ArrayList<District>();
	private final Map<Long, List<District>> counties = new LinkedHashMap<Long, List<District>>();
	private final List<Banner> platformBanners = new ArrayList<Banner>();
	private final List<Mission> missions = new ArrayList<Mission>();
	/** Key-value storage: "type|owner|app|key" to value. */
	private final Map<String, String> storage = new LinkedHashMap<String, String>();

	Content(Platform p, JSONObject seed) {
		this.p = p;
		try {
			JSONArray d = seed.optJSONArray("districts");
			for (int i = 0; d != null && i < d.length(); i++) {
				JSONObject x = d.getJSONObject(i);
				boolean special = x.optBoolean("special");
				long srl = x.getLong("districtSrl");
				String name = x.getString("name");
				districts.add(special ? new District(srl, name, x.getLong("countySrl"), name, true) : new District(srl, name, 0, null, false));
				List<District> l = new ArrayList<District>();
				JSONArray cs = x.optJSONArray("counties");
				for (int j = 0; cs != null && j < cs.length(); j++) {
					l.add(new District(srl, name, cs.getJSONObject(j).getLong("countySrl"), cs.getJSONObject(j).getString("name"), false));
				}
				counties.put(srl, l);
			}
			JSONArray b = seed.optJSONArray("platformBanners");
			for (int i = 0; b != null && i < b.length(); i++) {
				platformBanners.add(new Banner(Platform.str(b.getJSONObject(i), "imgUrl"), Platform.str(b.getJSONObject(i), "url")));
			}
			JSONArray m = seed.optJSONArray("missions");
			for (int i = 0; m != null && i < m.length(); i++) {
				JSONObject x = m.getJSONObject(i);
				missions.add(new Mission(x.getLong("missionId"), x.getLong("appId"), x.getString("title"), x.optString("desc"), YN.N));
			}
		} catch (JSONException e) {
			throw new IllegalStateException("platform seed: " + e.getMessage(), e);
		}
	}

	void readApp(AppRec r, JSONObject o) throws JSONException {
		JSONArray a = o.optJSONArray("achievements");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject x = a.getJSONObject(i);
			r.achievements.add(new AchvRec(x.getLong("id"), x.getString("title"), x.optString("desc"), Platform.str(x, "imgUrl"), x.optInt("point"), x.optBoolean("hidden")));
		}
		JSONArray n = o.optJSONArray("notices");
		for (int i = 0; n != null && i < n.length(); i++) {
			JSONObject x = n.getJSONObject(i);
			r.notices.add(new Notice(x.getLong("noticeSrl"), x.getString("title"), x.optString("content"), Platform.str(x, "url"), Platform.date(x.getString("regDt"))));
		}
		JSONArray b = o.optJSONArray("banners");
		for (int i = 0; b != null && i < b.length(); i++) {
			JSONObject x = b.getJSONObject(i);
			List<String> keywords = new ArrayList<String>();
			JSONArray k = x.optJSONArray("keywords");
			for (int j = 0; k != null && j < k.length(); j++) {
				keywords.add(k.getString(j));
			}
			r.banners.add(new AppBanner(x.getLong("bannerId"), x.getString("title"), Platform.str(x, "imgUrl"), Platform.str(x, "linkUrl"), keywords,
					x.optString("appBannerCd", "IMG"), Platform.str(x, "htmlUrl"), YN.valueOf(x.optString("innerWebViewYn", "N"))));
		}
		JSONArray g = o.optJSONArray("questGroups");
		for (int i = 0; g != null && i < g.length(); i++) {
			r.questGroups.add(new QuestGroup(g.getJSONObject(i).getLong("questGroupId"), g.getJSONObject(i).getString("title")));
		}
		JSONArray q = o.optJSONArray("quests");
		for (int i = 0; q != null && i < q.length(); i++) {
			JSONObject x = q.getJSONObject(i);
			r.quests.add(new QuestRec(x.getLong("questId"), x.getLong("questGroupId"), x.getString("title"), QuestRepeatType.valueOf(x.getString("repeatType")),
					QuestCompleteType.valueOf(x.getString("completeType")), x.optLong("goalCount", 1)));
		}
	}

	// ---- achievements ----------------------------------------------------------------------------

	private static Achievement.Status status(MemberRec m, AchvRec a) {
		Achievement.Status s = m == null ? null : m.achievements.get(a.id);
		return s != null ? s : a.hidden ? Achievement.Status.LOCK : Achievement.Status.UNLOCK;
	}

	private static Achievement achievement(MemberRec m, AchvRec a) {
		return new Achievement(a.id, a.title, a.desc, a.imgUrl, a.point, status(m, a));
	}

	/** The app's achievements, each in the state the member reached. */
	public List<Achievement> achievements(Client c, long appId) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			AppRec a = appId < 1 ? p.app(c) : p.appById(appId);
			List<Achievement> l = new ArrayList<Achievement>();
			for (AchvRec r : a.achievements) {
				l.add(achievement(me, r));
			}
			return l;
		}
	}

	/** Moves an achievement of the calling app on; DONE stays DONE. */
	public Achievement post(Client c, long achievementId, Achievement.Status status) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			AppRec a = p.app(c);
			for (AchvRec r : a.achievements) {
				if (r.id == achievementId) {
					if (status != null && status(me, r) != Achievement.Status.DONE) {
						me.achievements.put(r.id, status);
					}
					return achievement(me, r);
				}
			}
			throw Platform.fail(ErrorCode.API_ERR_REQ_WRONG, "reason", "no achievement " + achievementId);
		}
	}

	MemberAchvSummary summary(MemberRec m, AppRec a) {
		int done = 0;
		int earned = 0;
		int total = 0;
		for (AchvRec r : a.achievements) {
			total += r.point;
			if (status(m, r) == Achievement.Status.DONE) {
				done++;
				earned += r.point;
			}
		}
		return new MemberAchvSummary(done, a.achievements.size(), earned, total);
	}

	/** Achievements summed over the apps the member played. */
	MemberAchvSummary summaryOverApps(MemberRec m) {
		int done = 0;
		int count = 0;
		int earned = 0;
		int total = 0;
		for (Long appId : m.apps.keySet()) {
			AppRec a = p.apps.get(appId);
			if (a != null) {
				MemberAchvSummary s = summary(m, a);
				done += s.getAchievedCount();
				count += s.getTotalCount();
				earned += s.getEarnedPoint();
				total += s.getTotalPoint();
			}
		}
		return new MemberAchvSummary(done, count, earned, total);
	}

	/** A member's standing in an app: "@self" (or null) for the member asking, else a member id. */
	public MemberAppInfo memberAppInfo(Client c, String member, long appId) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			MemberRec m = member == null || "@self".equals(member) ? me : p.member(Long.parseLong(member));
			AppRec a = appId < 1 ? p.app(c) : p.appById(appId);
			return new MemberAppInfo(a.app.getAppId(), summary(m, a), p.boards.rankSummary(m, a), m.apps.get(a.app.getAppId()));
		}
	}

	public FriendCompare compare(Client c, long friendId, long appId) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			MemberRec f = p.member(friendId);
			AppRec a = appId < 1 ? p.app(c) : p.appById(appId);
			List<FriendCompare.AchievementCompare> l = new ArrayList<FriendCompare.AchievementCompare>();
			for (AchvRec r : a.achievements) {
				l.add(new FriendCompare.AchievementCompare(achievement(me, r), YN.valueOf(status(f, r) == Achievement.Status.DONE)));
			}
			int[] ranks = p.boards.compareRanks(me, f, a);
			return new FriendCompare(me.nickname, f.nickname, f.profileImgUrl, ranks[0], ranks[1], ranks[2], l);
		}
	}

	// ---- quests and missions -------------------------------------------------------------------

	private static int round(QuestRepeatType t) {
		Calendar now = Calendar.getInstance();
		switch (t) {
		case DAILY:
			return now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
		case WEEKLY:
			return now.get(Calendar.YEAR) * 100 + now.get(Calendar.WEEK_OF_YEAR);
		default:
			return 0;
		}
	}

	/** The member's progress in the quest for the current day or week. */
	private static QuestProgress progress(MemberRec m, QuestRec q) {
		QuestProgress pr = m.quests.get(q.id);
		int round = round(q.repeatType);
		if (pr == null || pr.round != round) {
			pr = new QuestProgress();
			pr.round = round;
			m.quests.put(q.id, pr);
		}
		return pr;
	}

	private static Quest quest(MemberRec m, QuestRec q) {
		QuestProgress pr = progress(m, q);
		return new Quest(q.id, q.groupId, q.title, q.repeatType, q.completeType, q.goal, pr.count, YN.valueOf(pr.complete));
	}

	private QuestRec questRec(AppRec a, long id) throws ApiFailException {
		for (QuestRec q : a.quests) {
			if (q.id == id) {
				return q;
			}
		}
		throw Platform.fail(ErrorCode.API_ERR_REQ_WRONG, "reason", "no quest " + id);
	}

	public List<QuestGroup> questGroups(Client c) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			p.me(c);
			return new ArrayList<QuestGroup>(p.app(c).questGroups);
		}
	}

	/** The app's quests; a null filter takes all. */
	public List<Quest> quests(Client c, Long groupId, QuestRepeatType repeatType, QuestCompleteType completeType) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			List<Quest> l = new ArrayList<Quest>();
			for (QuestRec q : p.app(c).quests) {
				if ((groupId == null || groupId == q.groupId) && (repeatType == null || repeatType == q.repeatType)
						&& (completeType == null || completeType == q.completeType)) {
					l.add(quest(me, q));
				}
			}
			return l;
		}
	}

	public Quest quest(Client c, long id) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			return quest(p.me(c), questRec(p.app(c), id));
		}
	}

	/** A ONCE quest completes at once; a COUNT quest adds count until it reaches its goal. */
	public Quest complete(Client c, long id, QuestCompleteType type, long count, String extra) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			QuestRec q = questRec(p.app(c), id);
			if (type != null && type != q.completeType) {
				throw Platform.fail(ErrorCode.API_ERR_REQ_WRONG, "reason", "quest " + id + " completes by " + q.completeType);
			}
			QuestProgress pr = progress(me, q);
			if (!pr.complete) {
				pr.count = q.completeType == QuestCompleteType.ONCE ? q.goal : pr.count + Math.max(0, count);
				pr.complete = pr.count >= q.goal;
			}
			return quest(me, q);
		}
	}

	/** Missions of all apps; one is complete once the member played its app. */
	public PagingList<Mission> missions(Client c, PagingParam pp) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			List<Mission> l = new ArrayList<Mission>();
			for (Mission m : missions) {
				l.add(new Mission(m.getMissionId(), m.getAppId(), m.getTitle(), m.getDesc(), YN.valueOf(me.apps.containsKey(m.getAppId()))));
			}
			return Social.page(l, pp);
		}
	}

	// ---- notices and banners -------------------------------------------------------------------

	/** Newest first. */
	public PagingList<Notice> notices(Client c, long appId, PagingParam pp) throws ApiFailException {
		synchronized (p) {
			AppRec a = appId < 1 ? p.app(c) : p.appById(appId);
			p.app(c);
			List<Notice> l = new ArrayList<Notice>(a.notices);
			java.util.Collections.sort(l, (x, y) -> y.getRegDt().compareTo(x.getRegDt()));
			return Social.page(l, pp);
		}
	}

	/** "@recent": the newest notice; else the notice of that serial. */
	public Notice notice(Client c, String id) throws ApiFailException {
		synchronized (p) {
			List<Notice> l = notices(c, 0, new PagingParam(0, Integer.MAX_VALUE)).getList();
			for (Notice n : l) {
				if ("@recent".equals(id) || String.valueOf(n.getNoticeSrl()).equals(id)) {
					return n;
				}
			}
			throw Platform.fail(ErrorCode.API_ERR_REQ_WRONG, "reason", "no notice " + id);
		}
	}

	public List<AppBanner> promotionBanners(Client c) throws ApiFailException {
		synchronized (p) {
			return new ArrayList<AppBanner>(p.app(c).banners);
		}
	}

	public List<Banner> platformBanners(Client c) throws ApiFailException {
		synchronized (p) {
			p.app(c);
			return new ArrayList<Banner>(platformBanners);
		}
	}

	// ---- storage -------------------------------------------------------------------------------

	private static String slot(Storage.StorageType type, long owner, long appId, String key) {
		return type + "|" + owner + "|" + appId + "|" + key;
	}

	/** MEMBER values are the member's own in the app; APP values are shared by the app's members. */
	public boolean save(Client c, String key, String value, Storage.StorageType type) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			if (key == null || key.length() == 0) {
				throw Platform.fail(ErrorCode.API_ERR_REQ_WRONG, "field", "key");
			}
			String slot = slot(type, type == Storage.StorageType.APP ? c.appId : me.id, c.appId, key);
			if (value == null) {
				storage.remove(slot);
			} else {
				storage.put(slot, value);
			}
			return true;
		}
	}

	/** owner: a member id for MEMBER values, an app id for APP ones; below 1 the asker's own. */
	public Storage value(Client c, Storage.StorageType type, long owner, String key) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			long who = owner >= 1 ? owner : type == Storage.StorageType.APP ? c.appId : me.id;
			long app = type == Storage.StorageType.APP ? who : c.appId;
			return new Storage(type, key, storage.get(slot(type, who, app, key)));
		}
	}

	public List<String> keys(Client c, Storage.StorageType type) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			String prefix = slot(type, type == Storage.StorageType.APP ? c.appId : me.id, c.appId, "");
			List<String> l = new ArrayList<String>();
			for (String s : storage.keySet()) {
				if (s.startsWith(prefix)) {
					l.add(s.substring(prefix.length()));
				}
			}
			return l;
		}
	}

	void moveStorage(long from, long to) {
		String prefix = Storage.StorageType.MEMBER + "|" + from + "|";
		for (String s : new ArrayList<String>(storage.keySet())) {
			if (s.startsWith(prefix)) {
				String target = Storage.StorageType.MEMBER + "|" + to + "|" + s.substring(prefix.length());
				if (!storage.containsKey(target)) {
					storage.put(target, storage.get(s));
				}
				storage.remove(s);
			}
		}
	}

	// ---- areas ---------------------------------------------------------------------------------

	public List<District> districts(Client c) throws ApiFailException {
		synchronized (p) {
			p.app(c);
			return new ArrayList<District>(districts);
		}
	}

	public List<District> counties(Client c, long districtSrl) throws ApiFailException {
		synchronized (p) {
			p.app(c);
			List<District> l = counties.get(districtSrl);
			if (l == null) {
				throw Platform.fail(ErrorCode.API_ERR_REQ_WRONG, "reason", "no district " + districtSrl);
			}
			return new ArrayList<District>(l);
		}
	}

	/** The county an address names ("Seoul Gangnam-gu ..."), or 0. */
	long countyOf(String addr) {
		if (addr == null) {
			return 0;
		}
		String a = addr.toLowerCase(Locale.US);
		for (District d : districts) {
			if (a.contains(d.getDistrictName().toLowerCase(Locale.US))) {
				if (d.isSpecialDistrict()) {
					return d.getCountySrl();
				}
				for (District county : counties.get(d.getDistrictSrl())) {
					if (a.contains(county.getCountyName().toLowerCase(Locale.US))) {
						return county.getCountySrl();
					}
				}
			}
		}
		return 0;
	}

	String countyName(long countySrl) {
		for (District d : districts) {
			if (d.isSpecialDistrict() && d.getCountySrl() == countySrl) {
				return d.getDistrictName();
			}
			for (District county : counties.get(d.getDistrictSrl())) {
				if (county.getCountySrl() == countySrl) {
					return d.getDistrictName() + " " + county.getCountyName();
				}
			}
		}
		return null;
	}
}
