// Stand-in for the Weibo SDK's error (obfuscated as c.e): an OAuth step that failed.
package c;

public class e extends Exception {
	public e(String message) {
		super(message);
	}
}
