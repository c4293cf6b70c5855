// Stand-in for the game platform's client library (com.brareno.core): an SNS friend of the member who is not on the platform.
package com.brareno.core.internal.model;

import java.io.Serializable;

public class SnsRegInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String snsUserSrl;
	private final String snsName;
	private final String snsProfileImgUrl;

	public SnsRegInfo(String snsUserSrl, String snsName, String snsProfileImgUrl) {
		this.snsUserSrl = snsUserSrl;
		this.snsName = snsName;
		this.snsProfileImgUrl = snsProfileImgUrl;
	}

	public String getSnsUserSrl() {
		return snsUserSrl;
	}

	public String getSnsName() {
		return snsName;
	}

	public String getSnsProfileImgUrl() {
		return snsProfileImgUrl;
	}
}
