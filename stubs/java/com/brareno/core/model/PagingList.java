// Stand-in for the game platform's client library (com.brareno.core): one page of a list, with the list's total.
package com.brareno.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PagingList<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<T> list;
	private final long total;
	private final long start;

	public PagingList(List<T> list, long total, long start) {
		this.list = list != null ? list : new ArrayList<T>();
		this.total = total;
		this.start = start;
	}

	public List<T> getList() {
		return list;
	}

	public long getTotal() {
		return total;
	}

	/** The page after this one, or null when this is the last. */
	public PagingParam nextPageParam() {
		long next = start + list.size();
		return list.isEmpty() || next >= total ? null : new PagingParam(next, Math.max(list.size(), PagingParam.DEFAULT_SIZE));
	}
}
