// Stand-in for the game platform's client library (com.brareno.core): what every sold product has.
package com.brareno.core.model;

import java.io.Serializable;

public class ProductBase implements Serializable {
	private static final long serialVersionUID = 1L;

	/** APP: an item of the app; VCASH: game currency. productPayType is the name the pay pages use. */
	public enum ProductType {
		APP("APP"), VCASH("VCASH");

		public final String productPayType;

		ProductType(String productPayType) {
			this.productPayType = productPayType;
		}
	}

	protected long productId;
	protected String productName;
	protected long priceVat;
	protected String currency;
	protected String category;

	public long getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	/** The price with tax. */
	public long getPriceVat() {
		return priceVat;
	}

	public String getCurrency() {
		return currency;
	}

	public String getCategory() {
		return category;
	}

	/** Reads the fields the platform's answers carry: productId, productName, priceVat, currency, category. */
	protected void readMap(java.util.Map<String, String> m) {
		productId = number(m.get("productId"));
		productName = m.get("productName");
		priceVat = number(m.get("priceVat"));
		currency = m.get("currency");
		category = m.get("category");
	}

	static long number(String s) {
		return s == null ? 0 : Long.parseLong(s.trim());
	}
}
