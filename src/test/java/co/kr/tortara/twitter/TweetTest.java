package co.kr.tortara.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TwitterServer;

/**
 * Tweet's sign-in rule; a tweet that reaches Twitter with its text is SnsShareTest's (through TwitterPopup).
 * twitter4j reads Android's settings when it finds Android, so this runs on the Android host.
 */
@RunWith(RobolectricTestRunner.class)
public class TweetTest {

	@Test
	public void aWrongPasswordFailsAfterOneRetry() throws Exception {
		// Started in the test's sandbox, so that server and client use the TLS provider the host installs.
		TwitterServer twitter = TwitterServer.start();
		try {
			twitter.addAccount("tapsonic_fan", "s3cret");
			assertFalse(Tweet.Auth("tapsonic_fan", "wrong"));
			assertEquals(2, twitter.tokenRequests());
		} finally {
			twitter.stop();
		}
	}
}
