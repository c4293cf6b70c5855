// Stand-in for the game platform's client library (com.brareno.core): several platform requests sent as one.
package com.brareno.core.internal.request;

import java.util.ArrayList;
import java.util.List;

public class CompositeUrlRequest {
	public final HttpMethod method;
	private final List<CompositeReqItem> items = new ArrayList<CompositeReqItem>();
	private boolean shouldAllRequestSuccess = true;

	public CompositeUrlRequest(HttpMethod method) {
		this.method = method;
	}

	public void addReqItem(CompositeReqItem item) {
		items.add(item);
	}

	public List<CompositeReqItem> getReqItems() {
		return items;
	}

	/** When true (the default), one failed item fails the whole request. */
	public void setShouldAllRequestSuccess(boolean b) {
		shouldAllRequestSuccess = b;
	}

	public boolean isShouldAllRequestSuccess() {
		return shouldAllRequestSuccess;
	}
}
