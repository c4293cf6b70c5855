package com.brareno.ui.dialog.login;

import com.brareno.ui.dialog.login.MembershipProcessController.LoginFlow;

/**
 * A screen opened within a flow. It travels as the request code of the screen, so the result
 * comes back to the handler of its flow.
 */
public class FlowStep {
	private static final int REQ_CODE_BASE = 0x4000;

	final LoginFlow flow;
	final MembershipScreen requestedScreen;

	public FlowStep(LoginFlow flow, MembershipScreen requestedScreen) {
		this.flow = flow;
		this.requestedScreen = requestedScreen;
	}

	/**
	 * Decodes a request code made by getRequestCode.
	 */
	public FlowStep(int requestCode) {
		this(LoginFlow.values()[((requestCode - REQ_CODE_BASE) >> 8) & 0xff],
				MembershipScreen.values()[(requestCode - REQ_CODE_BASE) & 0xff]);
	}

	/**
	 * For example SignUp (0) with its Login screen (0) gives 0x4000, Merge (3) with MemberMerge
	 * (11) gives 0x430b.
	 */
	public int getRequestCode() {
		return REQ_CODE_BASE + (flow.ordinal() << 8) + requestedScreen.ordinal();
	}
}
