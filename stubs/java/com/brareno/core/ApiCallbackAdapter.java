// Stand-in for the game platform's client library (com.brareno.core): an ApiCallback that ignores every event.
package com.brareno.core;

public class ApiCallbackAdapter<T> implements ApiCallback<T> {
	@Override
	public void onPrepare() {
	}

	@Override
	public void onSuccess(T result) {
	}

	@Override
	public void onError(Throwable error) {
	}

	@Override
	public void onAlreadyRunning() {
	}
}
