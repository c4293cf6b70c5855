// Stand-in for the game platform's client library (com.brareno.core): a request or flow the user cancelled.
package com.brareno.core.exception;

public class TaskCanceledException extends Exception {
	private static final long serialVersionUID = 1L;

	public TaskCanceledException(String message) {
		super(message);
	}
}
