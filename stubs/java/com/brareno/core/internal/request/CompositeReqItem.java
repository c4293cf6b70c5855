// Stand-in for the game platform's client library (com.brareno.core): one request of a composite request.
package com.brareno.core.internal.request;

import java.util.HashMap;
import java.util.Map;

public class CompositeReqItem {
	public final String key;
	public final String url;
	public final Map<String, Object> params;

	/** key names the answer in the composite answer; url is one of RequestFactory's paths. */
	public CompositeReqItem(String key, String url, Map<String, Object> params) {
		this.key = key;
		this.url = url;
		this.params = params != null ? new HashMap<String, Object>(params) : new HashMap<String, Object>();
	}
}
