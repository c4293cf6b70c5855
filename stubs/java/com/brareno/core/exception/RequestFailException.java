// Stand-in for the game platform's client library (com.brareno.core): a request that got an HTTP error status.
package com.brareno.core.exception;

import org.apache.http.StatusLine;

public class RequestFailException extends Exception {
	private static final long serialVersionUID = 1L;

	public final transient StatusLine statusLine;

	public RequestFailException(StatusLine statusLine) {
		super(statusLine == null ? "request failed" : statusLine.toString());
		this.statusLine = statusLine;
	}
}
