package com.brareno.ui.dialog.login;

/**
 * What auto log-in reported of a member who must give the password once on this device.
 */
public class FirstRunMemberInfo {
	private final String email;

	public FirstRunMemberInfo(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}
}
