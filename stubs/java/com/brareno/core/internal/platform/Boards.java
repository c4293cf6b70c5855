// Stand-in for the game platform's service behind com.brareno.core: leaderboards, posted scores and the ranks they give.
package com.brareno.core.internal.platform;

import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.platform.Platform.AppRec;
import com.brareno.core.internal.platform.Platform.Client;
import com.brareno.core.internal.platform.Platform.MemberRec;
import com.brareno.core.model.Leaderboard;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.core.model.LeaderboardParam;
import com.brareno.core.model.MemberRankSummary;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.Ranker;
import com.brareno.core.model.ScoreBoardEvent;
import com.brareno.core.model.ScoreBoardEventPeriod;
import com.brareno.core.model.ScorePostResult;
import com.brareno.core.model.Scores;
import com.brareno.core.model.YN;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each board keeps every score posted on it. A view takes each member's best score within the
 * period (and the county, on boards by area), highest first; equal scores share a rank and the
 * earlier post is listed first.
 */
public final class Boards {
	static final class BoardRec {
		final long srl;
		final String name;
		final String unit;
		final boolean useGeo;
		final boolean isDefault;
		final List<Long> family = new ArrayList<Long>();

		BoardRec(long srl, String name, String unit, boolean useGeo, boolean isDefault) {
			this.srl = srl;
			this.name = name;
			this.unit = unit;
			this.useGeo = useGeo;
			this.isDefault = isDefault;
		}
	}

	/** Board serials an app may post on beyond its listed boards (one per song or pattern). */
	static final class BoardRange {
		final long from;
		final long to;
		final String name;
		final String unit;

		BoardRange(long from, long to, String name, String unit) {
			this.from = from;
			this.to = to;
			this.name = name;
			this.unit = unit;
		}
	}

	static final class ScoreRec {
		long memberId;
		final long score;
		final Date date;
		final long county;

		ScoreRec(long memberId, long score, Date date, long county) {
			this.memberId = memberId;
			this.score = score;
			this.date = date;
			this.county = county;
		}
	}

	/** One line of a view. */
	static final class Standing {
		final MemberRec member;
		final long score;
		final Date date;
		long rank;

		Standing(MemberRec member, long score, Date date) {
			this.member = member;
			this.score = score;
			this.date = date;
		}
	}

	private final Platform p;
	private final Map<Long, List<ScoreRec>> scores = new HashMap<Long, List<ScoreRec>>();

	Boards(Platform p) {
		this.p = p;
	}

	void readApp(AppRec r, JSONObject o) throws JSONException {
		JSONArray b = o.optJSONArray("boards");
		for (int i = 0; b != null && i < b.length(); i++) {
			JSONObject x = b.getJSONObject(i);
			BoardRec br = new BoardRec(x.getLong("boardSrl"), x.getString("name"), x.optString("unit", ""), x.optBoolean("useGeo"), x.optBoolean("default"));
			JSONArray f = x.optJSONArray("family");
			for (int j = 0; f != null && j < f.length(); j++) {
				br.family.add(f.getLong(j));
			}
			r.boards.put(br.srl, br);
		}
		JSONArray ranges = o.optJSONArray("boardRanges");
		for (int i = 0; ranges != null && i < ranges.length(); i++) {
			JSONObject x = ranges.getJSONObject(i);
			r.ranges.add(new BoardRange(x.getLong("from"), x.getLong("to"), x.getString("name"), x.optString("unit", "")));
		}
		JSONArray periods = o.optJSONArray("periods");
		for (int i = 0; periods != null && i < periods.length(); i++) {
			JSONObject x = periods.getJSONObject(i);
			r.periods.add(new ScoreBoardEventPeriod(x.getLong("periodSrl"), x.getString("name"), x.optInt("days"), x.optBoolean("default")));
		}
		if (r.periods.isEmpty()) {
			r.periods.add(new ScoreBoardEventPeriod(0, "total", 0, true));
		}
		JSONArray ev = o.optJSONArray("specialEvents");
		for (int i = 0; ev != null && i < ev.length(); i++) {
			JSONObject x = ev.getJSONObject(i);
			r.specialEvents.add(new ScoreBoardEvent(Platform.str(x, "startDate"), Platform.str(x, "endDate"), r.periods));
		}
	}

	/** A board of the app: one it lists, or one in its ranges (made at first use). */
	private BoardRec board(AppRec a, long srl) throws ApiFailException {
		BoardRec b = a.boards.get(srl);
		if (b == null) {
			for (BoardRange r : a.ranges) {
				if (srl >= r.from && srl <= r.to) {
					b = new BoardRec(srl, r.name + " " + srl, r.unit, false, false);
					a.boards.put(srl, b);
				}
			}
		}
		if (b == null) {
			throw Platform.fail(ErrorCode.API_ERR_REQ_WRONG, "reason", "no board " + srl);
		}
		return b;
	}

	private Leaderboard view(AppRec a, BoardRec b) {
		List<Leaderboard.FamilyBoard> families = new ArrayList<Leaderboard.FamilyBoard>();
		for (Long srl : b.family) {
			BoardRec f = a.boards.get(srl);
			if (f != null) {
				families.add(new Leaderboard.FamilyBoard(f.srl, f.name));
			}
		}
		List<ScoreBoardEvent> events = new ArrayList<ScoreBoardEvent>();
		events.add(new ScoreBoardEvent(null, null, a.periods));
		return new Leaderboard(b.srl, b.name, b.unit, YN.valueOf(b.useGeo), families, events, a.specialEvents);
	}

	private static ScoreBoardEventPeriod period(AppRec a, long periodSrl) {
		ScoreBoardEventPeriod dflt = a.periods.get(0);
		for (ScoreBoardEventPeriod x : a.periods) {
			if (x.getPeriodSrl() == periodSrl) {
				return x;
			}
			if (x.isDefault()) {
				dflt = x;
			}
		}
		return dflt;
	}

	/** Each member's best score on the board, within the period, the members and the county given. */
	private List<Standing> standings(BoardRec b, ScoreBoardEventPeriod period, Set<Long> only, long county) {
		Date since = period.getDays() <= 0 ? null : new Date(System.currentTimeMillis() - period.getDays() * 24L * 3600 * 1000);
		Map<Long, ScoreRec> best = new HashMap<Long, ScoreRec>();
		List<ScoreRec> posted = scores.get(b.srl);
		for (ScoreRec s : posted == null ? new ArrayList<ScoreRec>() : posted) {
			if ((since != null && s.date.before(since)) || (only != null && !only.contains(s.memberId)) || (county > 0 && s.county != county)) {
				continue;
			}
			ScoreRec old = best.get(s.memberId);
			if (old == null || s.score > old.score) {
				best.put(s.memberId, s);
			}
		}
		List<Standing> l = new ArrayList<Standing>();
		for (ScoreRec s : best.values()) {
			MemberRec m = p.members.get(s.memberId);
			if (m != null) {
				l.add(new Standing(m, s.score, s.date));
			}
		}
		Collections.sort(l, (x, y) -> x.score != y.score ? Long.compare(y.score, x.score) : x.date.compareTo(y.date));
		for (int i = 0; i < l.size(); i++) {
			l.get(i).rank = i > 0 && l.get(i - 1).score == l.get(i).score ? l.get(i - 1).rank : i + 1;
		}
		return l;
	}

	private static Standing find(List<Standing> l, MemberRec m) {
		for (Standing s : l) {
			if (m != null && s.member.id == m.id) {
				return s;
			}
		}
		return null;
	}

	private static Ranker ranker(Standing s, MemberRec me) {
		return new Ranker(s.member.id, s.member.nickname, s.member.profileImgUrl, s.rank, s.score, YN.valueOf(me != null && me.friends.contains(s.member.id)));
	}

	private static Set<Long> circle(MemberRec me) {
		Set<Long> ids = new HashSet<Long>(me.friends);
		ids.add(me.id);
		return ids;
	}

	/** Records the score and answers with the member's best and rank on the board. */
	public ScorePostResult post(Client c, long boardSrl, long score) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			AppRec a = p.app(c);
			BoardRec b = board(a, boardSrl);
			List<Standing> before = standings(b, period(a, 0), null, 0);
			Standing old = find(before, me);
			List<ScoreRec> l = scores.get(b.srl);
			if (l == null) {
				scores.put(b.srl, l = new ArrayList<ScoreRec>());
			}
			l.add(new ScoreRec(me.id, score, new Date(), me.countySrl));
			Standing now = find(standings(b, period(a, -1), null, 0), me);
			return new ScorePostResult(b.srl, score, Math.max(score, old == null ? Long.MIN_VALUE : old.score), now == null ? 0 : now.rank,
					old == null || score > old.score);
		}
	}

	private long county(LeaderboardParam param, BoardRec b) {
		if (!b.useGeo) {
			return 0;
		}
		if (param.getCounty() >= 0) {
			return param.getCounty() == 9999 ? 0 : param.getCounty();
		}
		return param.getAddr() == null ? 0 : p.content.countyOf(param.getAddr());
	}

	private Scores scores(Client c, LeaderboardParam param, PagingParam pp, boolean friendsOnly) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			AppRec a = p.app(c);
			MemberRec me = null;
			try {
				me = p.me(c);
			} catch (TokenExpiredException e) {
				if (friendsOnly) {
					throw e;
				}
			}
			BoardRec b = board(a, param.getBoardSrl());
			ScoreBoardEventPeriod period = period(a, param.getPeriodSrl());
			long county = county(param, b);
			List<Standing> l = standings(b, period, friendsOnly ? circle(me) : null, county);
			Standing mine = find(l, me);
			List<Ranker> rankers = new ArrayList<Ranker>();
			for (Standing s : l) {
				rankers.add(ranker(s, me));
			}
			return new Scores(view(a, b), Social.page(rankers, pp), mine == null ? 0 : mine.rank, mine == null ? 0 : mine.score, period.getPeriodSrl(),
					p.content.countyName(county > 0 ? county : param.getCounty())); // 9999: the whole country
		}
	}

	/** Everyone on the board (by area on boards that have areas); asking without a session is allowed. */
	public Scores global(Client c, LeaderboardParam param, PagingParam pp) throws ApiFailException, TokenExpiredException {
		return scores(c, param, pp, false);
	}

	/** The member and their friends. */
	public Scores friends(Client c, LeaderboardParam param, PagingParam pp) throws ApiFailException, TokenExpiredException {
		return scores(c, param, pp, true);
	}

	/**
	 * The rankers from range places above the member to range places below; when the member has
	 * no score, the top 2 * range + 1.
	 */
	public List<Ranker> aroundMe(Client c, LeaderboardParam param, long range, boolean friendsOnly) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			AppRec a = p.app(c);
			BoardRec b = board(a, param.getBoardSrl());
			List<Standing> l = standings(b, period(a, param.getPeriodSrl()), friendsOnly ? circle(me) : null, county(param, b));
			int at = l.indexOf(find(l, me));
			int from = at < 0 ? 0 : (int) Math.max(0, at - range);
			int to = at < 0 ? (int) Math.min(l.size(), 2 * range + 1) : (int) Math.min(l.size(), at + range + 1);
			List<Ranker> r = new ArrayList<Ranker>();
			for (Standing s : l.subList(from, to)) {
				r.add(ranker(s, me));
			}
			return r;
		}
	}

	/** The app's listed boards. */
	public List<LeaderboardMenu> menus(Client c, long appId) throws ApiFailException {
		synchronized (p) {
			p.app(c);
			AppRec a = appId < 1 ? p.app(c) : p.appById(appId);
			List<LeaderboardMenu> l = new ArrayList<LeaderboardMenu>();
			for (BoardRec b : a.boards.values()) {
				boolean listed = true;
				for (BoardRange r : a.ranges) {
					listed &= b.srl < r.from || b.srl > r.to;
				}
				if (listed) {
					l.add(new LeaderboardMenu(b.srl, b.name, b.isDefault, true, b.useGeo));
				}
			}
			return l;
		}
	}

	private BoardRec defaultBoard(AppRec a) {
		for (BoardRec b : a.boards.values()) {
			if (b.isDefault) {
				return b;
			}
		}
		return a.boards.isEmpty() ? null : a.boards.values().iterator().next();
	}

	/** The member's global and friends rank on the app's default board; 0 when unranked. */
	MemberRankSummary rankSummary(MemberRec m, AppRec a) {
		BoardRec b = defaultBoard(a);
		if (b == null) {
			return new MemberRankSummary(0, 0, 0, 0);
		}
		ScoreBoardEventPeriod period = period(a, -1);
		List<Standing> all = standings(b, period, null, 0);
		List<Standing> circle = standings(b, period, circle(m), 0);
		Standing g = find(all, m);
		Standing f = find(circle, m);
		return new MemberRankSummary(g == null ? 0 : (int) g.rank, all.size(), f == null ? 0 : (int) f.rank, circle.size());
	}

	/** Global ranks of two members on the app's default board, and how many are on it. */
	int[] compareRanks(MemberRec m, MemberRec friend, AppRec a) {
		BoardRec b = defaultBoard(a);
		if (b == null) {
			return new int[] { 0, 0, 0 };
		}
		List<Standing> all = standings(b, period(a, -1), null, 0);
		Standing x = find(all, m);
		Standing y = find(all, friend);
		return new int[] { x == null ? 0 : (int) x.rank, y == null ? 0 : (int) y.rank, all.size() };
	}

	/** A guest account's scores become the member's it merged into. */
	void moveScores(long from, long to) {
		for (List<ScoreRec> l : scores.values()) {
			for (ScoreRec s : l) {
				if (s.memberId == from) {
					s.memberId = to;
				}
			}
		}
	}
}
