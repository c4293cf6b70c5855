// Stand-in for the Weibo SDK's request token (obfuscated as c.l): the page that authorises it and its exchange for an access token.
package c;

import android.net.Uri;

import java.util.UUID;

public class l {
	final String token;
	final String callbackUrl;

	l(String token, String callbackUrl) {
		this.token = token;
		this.callbackUrl = callbackUrl;
	}

	/** The authorisation page, on the host the "weibo.authorizeURL" setting names (127.0.0.1 by default). */
	public String d() {
		return Uri.parse(System.getProperty("weibo.authorizeURL", "http://127.0.0.1/oauth/authorize")).buildUpon()
				.appendQueryParameter("oauth_token", token).appendQueryParameter("oauth_callback", callbackUrl).build().toString();
	}

	/** Exchanges the verifier the authorisation page gave for an access token made up for this call. */
	public b_2 b(String verifier) throws e {
		if (verifier == null || verifier.length() == 0)
			throw new e("no oauth_verifier for " + token);
		return new b_2(UUID.randomUUID().toString().replace("-", ""), UUID.randomUUID().toString().replace("-", ""));
	}
}
