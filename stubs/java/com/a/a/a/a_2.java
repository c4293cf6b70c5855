// Stand-in for the Kaixin SDK's error (obfuscated as com.a.a.a.a): an authorisation that failed.
package com.a.a.a;

public class a_2 extends Exception {
	public a_2(String message) {
		super(message);
	}
}
