// Stand-in for the game platform's client library (com.brareno.core): a payment transaction.
package com.brareno.core.model;

import java.io.Serializable;
import java.util.Date;

public class Payment implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String transactionId;
	private final long productId;
	private final long price;
	private final String status;
	private final Date crtDt;

	public Payment(String transactionId, long productId, long price, String status, Date crtDt) {
		this.transactionId = transactionId;
		this.productId = productId;
		this.price = price;
		this.status = status;
		this.crtDt = crtDt;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public long getProductId() {
		return productId;
	}

	/** "COMPLETE" once paid and confirmed, "INCOMPLETE" while open. */
	public String getStatus() {
		return status;
	}

	public Date getCrtDt() {
		return crtDt;
	}
}
