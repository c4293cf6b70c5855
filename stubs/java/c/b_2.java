// Stand-in for the Weibo SDK's access token (obfuscated as c.b): a token and its secret.
package c;

public class b_2 {
	private final String token;
	private final String secret;

	b_2(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	public String b() {
		return token;
	}

	public String a() {
		return secret;
	}
}
