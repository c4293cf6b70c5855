// Stand-in for the game platform's client library (com.brareno.core): an item an app sells for money.
package com.brareno.core.model;

import java.util.Map;

public class AppProduct extends ProductBase {
	private static final long serialVersionUID = 1L;

	public static AppProduct generateFromMap(Map<String, String> m) {
		AppProduct p = new AppProduct();
		p.readMap(m);
		return p;
	}
}
