// Stand-in for the game platform's client library (com.brareno.core): a mission the platform offers across its apps.
package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

import java.io.Serializable;

public class Mission implements Serializable {
	private static final long serialVersionUID = 1L;

	private final long missionId;
	private final long appId;
	private final String title;
	private final String desc;
	private final YN completeYn;

	public Mission(long missionId, long appId, String title, String desc, YN completeYn) {
		this.missionId = missionId;
		this.appId = appId;
		this.title = title;
		this.desc = desc;
		this.completeYn = completeYn;
	}

	public long getMissionId() {
		return missionId;
	}

	public long getAppId() {
		return appId;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public YN getCompleteYn() {
		return completeYn;
	}
}
