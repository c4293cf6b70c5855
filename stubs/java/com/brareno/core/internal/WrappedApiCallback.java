// Stand-in for the game platform's client library (com.brareno.core): a callback of one answer type that wraps a callback of another; onSuccess is the wrapper's own.
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;

public abstract class WrappedApiCallback<A, B> implements ApiCallback<B> {
	private final ApiCallback<A> original;

	public WrappedApiCallback(ApiCallback<A> original) {
		this.original = original;
	}

	public ApiCallback<A> getOrignial() {
		return original;
	}

	@Override
	public void onPrepare() {
		original.onPrepare();
	}

	@Override
	public void onError(Throwable error) {
		original.onError(error);
	}

	@Override
	public void onAlreadyRunning() {
		original.onAlreadyRunning();
	}
}
