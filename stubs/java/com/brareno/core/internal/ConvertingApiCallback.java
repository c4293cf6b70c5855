// Stand-in for the game platform's client library (com.brareno.core): a callback that turns one answer type into another before handing it on.
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;

public abstract class ConvertingApiCallback<A, B> implements ApiCallback<A> {
	private final ApiCallback<B> original;

	public ConvertingApiCallback(ApiCallback<B> original) {
		this.original = original;
	}

	protected abstract B convert(A result);

	@Override
	public void onPrepare() {
		original.onPrepare();
	}

	@Override
	public void onSuccess(A result) {
		original.onSuccess(convert(result));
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
