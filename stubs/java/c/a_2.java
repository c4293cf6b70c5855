// Stand-in for the Weibo SDK's OAuth client (obfuscated as c.a): the app's consumer key and secret, and request tokens.
package c;

import java.util.UUID;

public class a_2 {
	/** The consumer key and secret: values the stand-in accepts, not Weibo's. */
	public static String a = "weibo-stand-in-key";
	public static String b = "weibo-stand-in-secret";

	/** A request token made up for this call, to be authorised at its page and sent back to the callback. */
	public l a(String callbackUrl) throws e {
		if (callbackUrl == null || callbackUrl.length() == 0)
			throw new e("no callback URL");
		return new l(UUID.randomUUID().toString().replace("-", ""), callbackUrl);
	}
}
