// Stand-in for the game platform's client library (com.brareno.core): a request that got no answer in time.
package com.brareno.core.exception;

public class TimeoutException extends Exception {
	private static final long serialVersionUID = 1L;

	public TimeoutException(String message) {
		super(message);
	}
}
