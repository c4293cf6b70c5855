// Stand-in for the game platform's client library (com.brareno.core): a request made without a valid session.
package com.brareno.core.exception;

public class TokenExpiredException extends Exception {
	private static final long serialVersionUID = 1L;

	public TokenExpiredException(String message) {
		super(message);
	}
}
