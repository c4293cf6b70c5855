// Stand-in for the game platform's client library (com.brareno.core): what the platform made of a Google Play purchase.
package com.brareno.core.model;

import java.io.Serializable;

public class GoogleIAPResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String transactionId;
	private final ProductBase product;

	public GoogleIAPResult(String transactionId, ProductBase product) {
		this.transactionId = transactionId;
		this.product = product;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public ProductBase getProduct() {
		return product;
	}
}
