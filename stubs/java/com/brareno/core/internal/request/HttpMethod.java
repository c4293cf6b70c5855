// Stand-in for the game platform's client library (com.brareno.core): the method of a platform request.
package com.brareno.core.internal.request;

public enum HttpMethod {
	GET, POST, PUT, DELETE
}
