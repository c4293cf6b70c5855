package com.brareno.ui.dialog.login;

/**
 * What auto log-in reported of a member who must give the password once on this device.
 */
public class FirstRunMemberInfo {
	private final String email;
	private final String viewId;
	private final String singleCode;

	public FirstRunMemberInfo(String email, String viewId, String singleCode) {
		this.email = email;
		this.viewId = viewId;
		this.singleCode = singleCode;
	}

	public String getEmail() {
		return email;
	}
}
