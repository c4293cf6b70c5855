// Stand-in for the game platform's client library (com.brareno.core): the member and a friend side by side in one app.
package com.brareno.core.internal.model;

import com.brareno.core.model.Achievement;
import com.brareno.core.model.YN;

import java.io.Serializable;
import java.util.List;

public class FriendCompare implements Serializable {
	private static final long serialVersionUID = 1L;

	/** An achievement with both members' state. */
	public static class AchievementCompare extends Achievement {
		private static final long serialVersionUID = 1L;

		private final YN friendDoneYn;

		public AchievementCompare(Achievement mine, YN friendDoneYn) {
			super(mine.getAchievementId(), mine.getTitle(), mine.getDesc(), mine.getImgUrl(), mine.getPoint(), mine.getStatus());
			this.friendDoneYn = friendDoneYn;
		}

		public YN getFriendDoneYn() {
			return friendDoneYn;
		}
	}

	private final String memberNickname;
	private final String friendNickname;
	private final String friendProfileImgUrl;
	private final int myRank;
	private final int friendRank;
	private final int rankTotal;
	private final List<AchievementCompare> achvs;

	public FriendCompare(String memberNickname, String friendNickname, String friendProfileImgUrl, int myRank, int friendRank, int rankTotal,
			List<AchievementCompare> achvs) {
		this.memberNickname = memberNickname;
		this.friendNickname = friendNickname;
		this.friendProfileImgUrl = friendProfileImgUrl;
		this.myRank = myRank;
		this.friendRank = friendRank;
		this.rankTotal = rankTotal;
		this.achvs = achvs;
	}

	public String getMemberNickname() {
		return memberNickname;
	}

	public String getFriendNickname() {
		return friendNickname;
	}

	public String getFriendProfileImgUrl() {
		return friendProfileImgUrl;
	}

	/** 0 when unranked. */
	public int getMyRank() {
		return myRank;
	}

	public int getFriendRank() {
		return friendRank;
	}

	public int getRankTotal() {
		return rankTotal;
	}

	public List<AchievementCompare> getAchvs() {
		return achvs;
	}

	/**
	 * Positive when the member is ahead, negative when the friend is, 0 when even: the better rank
	 * decides, or the more achievements when neither is ranked apart.
	 */
	public int getCompareResult() {
		if (myRank != friendRank) {
			if (myRank == 0) {
				return -1;
			}
			if (friendRank == 0) {
				return 1;
			}
			return myRank < friendRank ? 1 : -1;
		}
		int mine = 0;
		int theirs = 0;
		for (AchievementCompare a : achvs) {
			mine += YN.getBoolean(a.getDoneYn()) ? 1 : 0;
			theirs += YN.getBoolean(a.getFriendDoneYn()) ? 1 : 0;
		}
		return Integer.signum(mine - theirs);
	}
}
