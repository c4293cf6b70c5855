// Stand-in for the game platform's client library (com.brareno.core): a yes/no flag as the platform sends it.
package com.brareno.core.model;

public enum YN {
	Y, N;

	/** Null counts as N. */
	public static boolean getBoolean(YN yn) {
		return yn == Y;
	}

	public static YN valueOf(boolean b) {
		return b ? Y : N;
	}
}
