// Stand-in for the game platform's client library (com.brareno.core): what the app sends to Google Play for an in-app purchase.
package com.brareno.core.model;

import java.io.Serializable;

public class GoogleIAPRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String transactionId;
	private final String sku;
	private final String developerPayload;

	public GoogleIAPRequest(String transactionId, String sku, String developerPayload) {
		this.transactionId = transactionId;
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getTransactionId() {
		return transactionId;
	}
}
