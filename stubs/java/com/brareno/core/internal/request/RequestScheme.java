// Stand-in for the game platform's client library (com.brareno.core): the schemes platform pages are reached by.
package com.brareno.core.internal.request;

public enum RequestScheme {
	HTTP(80), HTTPS(443);

	public final int port;

	RequestScheme(int port) {
		this.port = port;
	}
}
