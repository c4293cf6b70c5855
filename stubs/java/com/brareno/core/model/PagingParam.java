// Stand-in for the game platform's client library (com.brareno.core): which page of a list to fetch.
package com.brareno.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A page of a list: start is the index of its first item, size how many items it holds.
 */
public class PagingParam {
	public static final long DEFAULT_SIZE = 20;

	public final long start;
	public final long size;

	public PagingParam(long start) {
		this(start, DEFAULT_SIZE);
	}

	public PagingParam(long start, long size) {
		this.start = start;
		this.size = size;
	}

	public Map<String, Object> toMap() {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("start", start);
		m.put("size", size);
		return m;
	}
}
