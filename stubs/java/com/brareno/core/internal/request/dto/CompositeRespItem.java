// Stand-in for the game platform's client library (com.brareno.core): the answer to one request of a composite request.
package com.brareno.core.internal.request.dto;

public class CompositeRespItem {
	private final String key;
	private final Object resultObject;
	private final Throwable error;

	public CompositeRespItem(String key, Object resultObject, Throwable error) {
		this.key = key;
		this.resultObject = resultObject;
		this.error = error;
	}

	public String getKey() {
		return key;
	}

	/** The answer, typed as its request's answer (App, PagingList, Scores...); null when it failed. */
	public Object getResultObject() {
		return resultObject;
	}
}
