// Stand-in for the game platform's client library (com.brareno.core): the answer of a duplicate check.
package com.brareno.core.internal.model;

public enum MemberAttirbuteDupCheckResult {
	AVAILABLE, DUPLICATE, INVALID, NGWORD
}
