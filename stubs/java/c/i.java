// Stand-in for the Weibo SDK's session (obfuscated as c.i): the OAuth client and the tokens of the sign-in under way.
package c;

public class i {
	private static i instance;
	private static final a_2 client = new a_2();

	private l requestToken;
	private b_2 accessToken;

	public static synchronized i a() {
		if (instance == null)
			instance = new i();
		return instance;
	}

	public static a_2 b() {
		return client;
	}

	public void a(l token) {
		requestToken = token;
	}

	public l c() {
		return requestToken;
	}

	public void a(b_2 token) {
		accessToken = token;
	}
}
