// Stand-in for the Cauly ad SDK's banner listener (obfuscated as com.cauly.android.ad.h).
package com.cauly.android.ad;

public interface h {
	/** A banner was received and is showing. */
	void a();

	/** No banner could be had. */
	void c();
}
