// Stand-in for the game platform's client library (com.brareno.core): a member's game-currency account in an app.
package com.brareno.core.model;

import java.io.Serializable;

public class VaAccount implements Serializable {
	private static final long serialVersionUID = 1L;

	private final long accountId;
	private final long balance;

	public VaAccount(long accountId, long balance) {
		this.accountId = accountId;
		this.balance = balance;
	}
}
