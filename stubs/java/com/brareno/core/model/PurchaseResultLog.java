// Stand-in for the game platform's client library (com.brareno.core): an item a member got by a purchase, kept in the inventory until consumed.
package com.brareno.core.model;

import java.io.Serializable;
import java.util.Date;

public class PurchaseResultLog implements Serializable {
	private static final long serialVersionUID = 1L;

	private final long purchaseSeq;
	private final long productId;
	private final long targetMemberId;
	private final String transactionId;
	private final Date crtDt;
	private final boolean consumed;

	public PurchaseResultLog(long purchaseSeq, long productId, long targetMemberId, String transactionId, Date crtDt, boolean consumed) {
		this.purchaseSeq = purchaseSeq;
		this.productId = productId;
		this.targetMemberId = targetMemberId;
		this.transactionId = transactionId;
		this.crtDt = crtDt;
		this.consumed = consumed;
	}

	public long getProductId() {
		return productId;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public Date getCrtDt() {
		return crtDt;
	}
}
