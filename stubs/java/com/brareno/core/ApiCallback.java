// Stand-in for the game platform's client library (com.brareno.core): the callback of every platform request.
package com.brareno.core;

/**
 * Receives the answer of one platform request: onPrepare when it starts, then onSuccess or
 * onError on the handler given to PPCore.init. onAlreadyRunning when the same request is still
 * in flight.
 */
public interface ApiCallback<T> {
	void onPrepare();

	void onSuccess(T result);

	void onError(Throwable error);

	void onAlreadyRunning();
}
