// Stand-in for the game platform's client library (com.brareno.core): game currency an app sells (virtual account products).
package com.brareno.core.model;

import java.util.Map;

public class VaProduct extends ProductBase {
	private static final long serialVersionUID = 1L;

	/** How much currency one purchase adds. */
	private long amount;

	public long getAmount() {
		return amount;
	}

	public static VaProduct generateFromMap(Map<String, String> m) {
		VaProduct p = new VaProduct();
		p.readMap(m);
		p.amount = number(m.get("amount"));
		return p;
	}
}
