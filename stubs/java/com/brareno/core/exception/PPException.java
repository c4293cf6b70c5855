// Stand-in for the game platform's client library (com.brareno.core): the checked failure of synchronous calls.
package com.brareno.core.exception;

public class PPException extends Exception {
	private static final long serialVersionUID = 1L;

	public PPException(String message) {
		super(message);
	}

	public PPException(String message, Throwable cause) {
		super(message, cause);
	}
}
