// Stand-in for the game platform's client library (com.brareno.core): one charge of a game-currency account.
package com.brareno.core.model;

import java.io.Serializable;
import java.util.Date;

public class VaChargeHistory implements Serializable {
	private static final long serialVersionUID = 1L;

	private final long productId;
	private final long amount;
	private final String transactionId;
	private final Date crtDt;

	public VaChargeHistory(long productId, long amount, String transactionId, Date crtDt) {
		this.productId = productId;
		this.amount = amount;
		this.transactionId = transactionId;
		this.crtDt = crtDt;
	}

	public long getProductId() {
		return productId;
	}

	public long getAmount() {
		return amount;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public Date getCrtDt() {
		return crtDt;
	}
}
