// Stand-in for the game platform's client library (com.brareno.core): one platform request: a path, its parameters and the answer it gives.
package com.brareno.core.internal.request;

/**
 * T is the type of the answer, P of the parameters. The in-memory platform answers by running
 * the request's Answer.
 */
public class UrlRequest<T, P> {
	/** Computes the answer; throws when the platform refuses the request. */
	public interface Answer<T> {
		T get() throws Exception;
	}

	public final HttpMethod method;
	public final String path;
	public final P params;
	final Answer<T> answer;

	public UrlRequest(HttpMethod method, String path, P params, Answer<T> answer) {
		this.method = method;
		this.path = path;
		this.params = params;
		this.answer = answer;
	}

	public T execute() throws Exception {
		return answer.get();
	}
}
