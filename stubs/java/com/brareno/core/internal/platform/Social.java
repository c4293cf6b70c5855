// Stand-in for the game platform's service behind com.brareno.core: friends, requests, members, apps, messages, SNS.
package com.brareno.core.internal.platform;

import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.DailyMessages;
import com.brareno.core.internal.model.FriendInfo;
import com.brareno.core.internal.model.FriendRequest;
import com.brareno.core.internal.model.FriendRequestResult;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.Message;
import com.brareno.core.internal.model.Messages;
import com.brareno.core.internal.model.SnsRegInfo;
import com.brareno.core.model.BasicMember;
import com.brareno.core.model.Friend;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.YN;
import com.brareno.core.internal.platform.Platform.Client;
import com.brareno.core.internal.platform.Platform.MemberRec;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class Social {
	/** How many messages one page of a thread holds. */
	static final int THREAD_PAGE = 20;

	static final class MsgRec {
		final long from;
		final long to;
		final String text;
		final Date date;
		final long appId;
		boolean read;

		MsgRec(long from, long to, String text, Date date, long appId) {
			this.from = from;
			this.to = to;
			this.text = text;
			this.date = date;
			this.appId = appId;
		}
	}

	/** A post the platform made on an SNS for a member. */
	public static final class SnsPost {
		public final long memberId;
		public final SnsService service;
		public final String text;

		SnsPost(long memberId, SnsService service, String text) {
			this.memberId = memberId;
			this.service = service;
			this.text = text;
		}
	}

	private final Platform p;
	final List<MsgRec> messages = new ArrayList<MsgRec>();
	final List<SnsPost> posts = new ArrayList<SnsPost>();
	private long lastMessageTime;

	Social(Platform p) {
		this.p = p;
	}

	static <T> PagingList<T> page(List<T> all, PagingParam pp) {
		long start = pp == null ? 0 : Math.max(0, pp.start);
		long size = pp == null ? PagingParam.DEFAULT_SIZE : pp.size;
		int from = (int) Math.min(start, all.size());
		int to = (int) Math.min(all.size(), from + Math.max(0, size));
		return new PagingList<T>(new ArrayList<T>(all.subList(from, to)), all.size(), from);
	}

	Friend friendOf(MemberRec m) {
		String recentTitle = null;
		Date recent = null;
		for (Map.Entry<Long, Date> e : m.apps.entrySet()) {
			if (recent == null || e.getValue().after(recent)) {
				recent = e.getValue();
				Platform.AppRec a = p.apps.get(e.getKey());
				recentTitle = a == null ? null : a.app.getAppTitle();
			}
		}
		return new Friend(m.id, m.nickname, m.profileImgUrl, m.feeling, recentTitle, recent);
	}

	MemberInfo infoOf(MemberRec viewer, MemberRec m) {
		return new MemberInfo(m.id, m.nickname, m.profileImgUrl, m.feeling, m.friendAcceptCd, p.content.summaryOverApps(m),
				YN.valueOf(viewer != null && viewer.friends.contains(m.id)));
	}

	private List<MemberRec> sortedByNickname(Iterable<Long> ids) {
		List<MemberRec> l = new ArrayList<MemberRec>();
		for (Long id : ids) {
			MemberRec m = p.members.get(id);
			if (m != null) {
				l.add(m);
			}
		}
		Collections.sort(l, (a, b) -> a.nickname.compareToIgnoreCase(b.nickname));
		return l;
	}

	private List<Friend> friends(List<MemberRec> l) {
		List<Friend> r = new ArrayList<Friend>();
		for (MemberRec m : l) {
			r.add(friendOf(m));
		}
		return r;
	}

	// ---- friends -----------------------------------------------------------------------------

	public PagingList<Friend> listFriends(Client c, PagingParam pp) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			return page(friends(sortedByNickname(p.me(c).friends)), pp);
		}
	}

	/** The member's friends who play the app (appId below 1: the calling app). */
	public PagingList<Friend> gameFriends(Client c, long appId, PagingParam pp) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			long app = appId < 1 ? c.appId : appId;
			List<MemberRec> l = new ArrayList<MemberRec>();
			for (MemberRec f : sortedByNickname(p.me(c).friends)) {
				if (f.apps.containsKey(app)) {
					l.add(f);
				}
			}
			return page(friends(l), pp);
		}
	}

	public PagingList<Friend> friendsOfFriend(Client c, long friendId, PagingParam pp) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			p.me(c);
			return page(friends(sortedByNickname(p.member(friendId).friends)), pp);
		}
	}

	/**
	 * Members the member may know: friends of friends first, then (for an SNS code) members on
	 * that SNS; never the member, a friend or a guest.
	 */
	public PagingList<BasicMember> recommended(Client c, String snsCd, PagingParam pp) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			Set<Long> ids = new LinkedHashSet<Long>();
			for (MemberRec f : sortedByNickname(me.friends)) {
				ids.addAll(f.friends);
			}
			SnsService svc = snsOf(snsCd);
			if (svc != null) {
				for (MemberRec o : p.members.values()) {
					if (o.sns.containsKey(svc)) {
						ids.add(o.id);
					}
				}
			}
			List<BasicMember> l = new ArrayList<BasicMember>();
			for (Long id : ids) {
				MemberRec o = p.members.get(id);
				if (o != null && o != me && !o.guest && !me.friends.contains(id)) {
					l.add(new BasicMember(o.id, o.nickname, o.profileImgUrl));
				}
			}
			return page(l, pp);
		}
	}

	static SnsService snsOf(String code) {
		if (code == null) {
			return null;
		}
		for (SnsService s : SnsService.values()) {
			if (s.name().equalsIgnoreCase(code)) {
				return s;
			}
		}
		return null;
	}

	/** Requests received, newest first. */
	public PagingList<FriendRequest> requests(Client c, PagingParam pp) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			List<FriendRequest> l = new ArrayList<FriendRequest>();
			for (Map.Entry<Long, Date> e : me.requests.entrySet()) {
				MemberRec o = p.members.get(e.getKey());
				if (o != null) {
					l.add(0, new FriendRequest(o.id, o.nickname, o.profileImgUrl, e.getValue()));
				}
			}
			return page(l, pp);
		}
	}

	/**
	 * Asks the other member for friendship. It is accepted at once when they accept every
	 * request, or when they had asked the member already.
	 */
	public FriendRequestResult sendRequest(Client c, long otherId) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			MemberRec o = p.member(otherId);
			if (o == me) {
				throw Platform.fail(ErrorCode.API_ERR_REQ_WRONG, "reason", "own id");
			}
			if (me.friends.contains(o.id)) {
				return new FriendRequestResult(true, true);
			}
			if ("AUTO".equals(o.friendAcceptCd) || me.requests.containsKey(o.id)) {
				befriend(me, o);
				return new FriendRequestResult(true, true);
			}
			o.requests.put(me.id, new Date());
			return new FriendRequestResult(true, false);
		}
	}

	private static void befriend(MemberRec a, MemberRec b) {
		a.friends.add(b.id);
		b.friends.add(a.id);
		a.requests.remove(b.id);
		b.requests.remove(a.id);
	}

	public boolean accept(Client c, long fromId) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			if (!me.requests.containsKey(fromId)) {
				throw Platform.fail(ErrorCode.API_ERR_REQ_WRONG, "reason", "no request from " + fromId);
			}
			befriend(me, p.member(fromId));
			return true;
		}
	}

	public boolean deny(Client c, long fromId) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			if (p.me(c).requests.remove(fromId) == null) {
				throw Platform.fail(ErrorCode.API_ERR_REQ_WRONG, "reason", "no request from " + fromId);
			}
			return true;
		}
	}

	public boolean deleteFriend(Client c, long friendId) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			if (!me.friends.remove(friendId)) {
				throw Platform.fail(ErrorCode.API_ERR_REQ_WRONG, "reason", "not a friend: " + friendId);
			}
			MemberRec o = p.members.get(friendId);
			if (o != null) {
				o.friends.remove(me.id);
			}
			return true;
		}
	}

	// ---- members -----------------------------------------------------------------------------

	/**
	 * Registered members whose nickname holds the keyword (option "nickname"), whose e-mail is
	 * the keyword ("email"), or either ("all"), by nickname. sex is not kept by the platform.
	 */
	public PagingList<MemberInfo> search(Client c, String keyword, String option, PagingParam pp, long sex) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.US);
			boolean byNick = !"email".equals(option);
			boolean byEmail = !"nickname".equals(option);
			List<MemberRec> found = new ArrayList<MemberRec>();
			for (MemberRec m : p.members.values()) {
				if (m.guest || k.length() == 0) {
					continue;
				}
				if ((byNick && m.nickname.toLowerCase(Locale.US).contains(k)) || (byEmail && k.equalsIgnoreCase(m.email))) {
					found.add(m);
				}
			}
			Collections.sort(found, (a, b) -> a.nickname.compareToIgnoreCase(b.nickname));
			List<MemberInfo> l = new ArrayList<MemberInfo>();
			for (MemberRec m : found) {
				l.add(infoOf(me, m));
			}
			return page(l, pp);
		}
	}

	public List<MemberInfo> members(Client c, long[] ids) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			List<MemberInfo> l = new ArrayList<MemberInfo>();
			for (long id : ids) {
				MemberRec m = p.members.get(id);
				if (m != null) {
					l.add(infoOf(me, m));
				}
			}
			return l;
		}
	}

	/** A member's profile; an id below 1 means the member asking. */
	public MemberInfo memberInfo(Client c, long id) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			return infoOf(me, id < 1 ? me : p.member(id));
		}
	}

	public FriendInfo friendInfo(Client c, long id) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			p.me(c);
			MemberRec m = p.member(id);
			return new FriendInfo(friendOf(m), p.content.summaryOverApps(m));
		}
	}

	// ---- apps --------------------------------------------------------------------------------

	public PagingList<App> appList(Client c, PagingParam pp) throws ApiFailException {
		synchronized (p) {
			p.app(c);
			List<App> l = new ArrayList<App>();
			for (Platform.AppRec a : p.apps.values()) {
				l.add(a.app);
			}
			return page(l, pp);
		}
	}

	/** The apps a member played, last played first; an id below 1 means the member asking. */
	public PagingList<App> memberApps(Client c, long memberId, PagingParam pp) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			return page(p.appsOf(memberId < 1 ? me : p.member(memberId)), pp);
		}
	}

	/** Apps both play ("@common"), or the friend plays and the member does not ("@friendonly"). */
	public PagingList<App> friendApps(Client c, long friendId, String selector, PagingParam pp) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			boolean common = !"@friendonly".equals(selector);
			List<App> l = new ArrayList<App>();
			for (App a : p.appsOf(p.member(friendId))) {
				if (me.apps.containsKey(a.getAppId()) == common) {
					l.add(a);
				}
			}
			return page(l, pp);
		}
	}

	// ---- messages ----------------------------------------------------------------------------

	/** Friends only. appId names the app it was sent from (below 1: none). */
	public boolean send(Client c, long friendId, String text, long appId) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			if (!me.friends.contains(friendId)) {
				throw Platform.fail(ErrorCode.API_ERR_REQ_WRONG, "reason", "not a friend: " + friendId);
			}
			if (text == null || text.trim().length() == 0) {
				throw Platform.fail(ErrorCode.API_ERR_REQ_WRONG, "field", "message");
			}
			// Each message gets its own instant, so "before" cursors never split a tie.
			long now = Math.max(System.currentTimeMillis(), lastMessageTime + 1);
			lastMessageTime = now;
			messages.add(new MsgRec(me.id, friendId, text, new Date(now), appId));
			return true;
		}
	}

	/**
	 * The newest THREAD_PAGE messages with the friend sent before the given time (null: now),
	 * oldest first and grouped by day; those received are marked read.
	 */
	public Messages thread(Client c, long friendId, Date before) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			MemberRec friend = p.member(friendId);
			List<MsgRec> l = new ArrayList<MsgRec>();
			for (MsgRec m : messages) {
				boolean between = (m.from == me.id && m.to == friendId) || (m.from == friendId && m.to == me.id);
				if (between && (before == null || m.date.before(before))) {
					l.add(m);
				}
			}
			int from = Math.max(0, l.size() - THREAD_PAGE);
			List<MsgRec> pageOf = l.subList(from, l.size());
			List<DailyMessages> days = new ArrayList<DailyMessages>();
			Calendar day = null;
			List<Message> current = null;
			for (MsgRec m : pageOf) {
				Calendar d = Calendar.getInstance();
				d.setTime(m.date);
				if (day == null || d.get(Calendar.YEAR) != day.get(Calendar.YEAR) || d.get(Calendar.DAY_OF_YEAR) != day.get(Calendar.DAY_OF_YEAR)) {
					day = d;
					current = new ArrayList<Message>();
					days.add(new DailyMessages(m.date, current));
				}
				Platform.AppRec a = p.apps.get(m.appId);
				current.add(new Message(m.text, m.date, m.to == me.id, a == null ? null : a.app.getAppTitle()));
				if (m.to == me.id) {
					m.read = true;
				}
			}
			Date older = from > 0 ? pageOf.get(0).date : null;
			return new Messages(days, older, friend.profileImgUrl);
		}
	}

	/** Friends the member exchanged messages with, latest exchange first. */
	public PagingList<Friend> messageFriends(Client c, PagingParam pp) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			Set<Long> ids = new LinkedHashSet<Long>();
			for (int i = messages.size() - 1; i >= 0; i--) {
				MsgRec m = messages.get(i);
				long other = m.from == me.id ? m.to : m.to == me.id ? m.from : -1;
				if (other > 0 && p.members.containsKey(other)) {
					ids.add(other);
				}
			}
			List<Friend> l = new ArrayList<Friend>();
			for (Long id : ids) {
				Friend f = friendOf(p.members.get(id));
				for (MsgRec m : messages) {
					if ((m.from == id && m.to == me.id) || (m.from == me.id && m.to == id)) {
						f.setLastMsgDt(m.date);
					}
					if (m.from == id && m.to == me.id && !m.read) {
						f.setNewMsgYn(YN.Y);
					}
				}
				l.add(f);
			}
			return page(l, pp);
		}
	}

	/** Unread messages received from one friend, or from all ("@all"). */
	public int unreadCount(Client c, String friend) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = p.me(c);
			long from = friend == null || "@all".equals(friend) ? -1 : Long.parseLong(friend);
			int n = 0;
			for (MsgRec m : messages) {
				if (m.to == me.id && !m.read && (from < 0 || m.from == from)) {
					n++;
				}
			}
			return n;
		}
	}

	// ---- SNS ---------------------------------------------------------------------------------

	private MemberRec connected(Client c, SnsService svc) throws ApiFailException, TokenExpiredException {
		MemberRec me = p.me(c);
		if (svc == null || !me.sns.containsKey(svc)) {
			throw Platform.fail(ErrorCode.API_ERR_REQ_SNS_REGISTER);
		}
		return me;
	}

	/**
	 * The member's SNS friends on the platform. No real SNS is reached: every member who connected
	 * the same SNS counts as one.
	 */
	public PagingList<MemberInfo> snsMembers(Client c, SnsService svc, PagingParam pp) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = connected(c, svc);
			List<MemberInfo> l = new ArrayList<MemberInfo>();
			for (MemberRec o : p.members.values()) {
				if (o != me && o.sns.containsKey(svc)) {
					l.add(infoOf(me, o));
				}
			}
			return page(l, pp);
		}
	}

	/** SNS friends outside the platform: with no real SNS behind it, the platform knows none. */
	public PagingList<SnsRegInfo> snsOthers(Client c, SnsService svc, PagingParam pp) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			connected(c, svc);
			return page(new ArrayList<SnsRegInfo>(), pp);
		}
	}

	/** Posts on the member's SNS (kept in the platform's record of posts). */
	public boolean post(Client c, SnsService svc, String text) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = connected(c, svc);
			if (text == null || text.length() == 0) {
				throw Platform.fail(ErrorCode.API_ERR_REQ_WRONG, "field", "message");
			}
			posts.add(new SnsPost(me.id, svc, text));
			return true;
		}
	}

	public boolean invite(Client c, SnsService svc, String snsUserSrl, String text) throws ApiFailException, TokenExpiredException {
		synchronized (p) {
			MemberRec me = connected(c, svc);
			posts.add(new SnsPost(me.id, svc, "@" + snsUserSrl + " " + text));
			return true;
		}
	}

	/** What the platform posted on SNSs, oldest first. */
	public List<SnsPost> posts() {
		synchronized (p) {
			return new ArrayList<SnsPost>(posts);
		}
	}
}
