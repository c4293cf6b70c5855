// Stand-in for the game platform's client library (com.brareno.core): what a sign-up did.
package com.brareno.core.internal.model;

import com.brareno.core.model.Member;

import java.io.Serializable;
import java.util.ArrayList;

public class RegisterResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Member member;
	private final ArrayList<App> apps;

	public RegisterResult(Member member, ArrayList<App> apps) {
		this.member = member;
		this.apps = apps;
	}

	public Member getMember() {
		return member;
	}

	/** The apps the member brought along from the guest account, or null. */
	public ArrayList<App> getApps() {
		return apps;
	}
}
