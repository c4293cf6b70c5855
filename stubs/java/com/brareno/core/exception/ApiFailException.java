// Stand-in for the game platform's client library (com.brareno.core): a request the platform refused, with its code.
package com.brareno.core.exception;

import com.brareno.core.ErrorCode;

import java.util.Collections;
import java.util.Map;

/**
 * The platform answered but refused the request. resultCode says why; errorParams carries the
 * values the answer came with (for example "apps", the JSON list of the apps to merge).
 */
public class ApiFailException extends Exception {
	private static final long serialVersionUID = 1L;

	public final ErrorCode resultCode;
	public final Map<String, String> errorParams;

	public ApiFailException(ErrorCode resultCode) {
		this(resultCode, null);
	}

	public ApiFailException(ErrorCode resultCode, Map<String, String> errorParams) {
		super(resultCode == null ? "request failed" : resultCode.name());
		this.resultCode = resultCode;
		this.errorParams = errorParams != null ? errorParams : Collections.<String, String>emptyMap();
	}

	public ErrorCode getResultCode() {
		return resultCode;
	}

	public Map<String, String> getErrorParams() {
		return errorParams;
	}
}
