// Stand-in for the game platform's client library (com.brareno.core): an achievement of an app and where the member stands with it.
package com.brareno.core.model;

import java.io.Serializable;

public class Achievement implements Serializable {
	private static final long serialVersionUID = 1L;

	/** LOCK: hidden until unlocked; UNLOCK: open, not done; DONE: achieved. */
	public enum Status {
		LOCK, UNLOCK, DONE
	}

	private long achievementId;
	private String title;
	private String desc;
	private String imgUrl;
	private int point;
	private Status status;

	public Achievement() {
	}

	public Achievement(long achievementId, String title, String desc, String imgUrl, int point, Status status) {
		this.achievementId = achievementId;
		this.title = title;
		this.desc = desc;
		this.imgUrl = imgUrl;
		this.point = point;
		this.status = status;
	}

	public long getAchievementId() {
		return achievementId;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public int getPoint() {
		return point;
	}

	public Status getStatus() {
		return status;
	}

	public YN getDoneYn() {
		return YN.valueOf(status == Status.DONE);
	}
}
