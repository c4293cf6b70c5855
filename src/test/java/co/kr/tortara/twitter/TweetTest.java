package co.kr.tortara.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TwitterServer;

/** twitter4j reads Android's settings when it finds Android, so this runs on the Android host. */
@RunWith(RobolectricTestRunner.class)
public class TweetTest {

	private static TwitterServer twitter;

	/** Started in the test's sandbox, so that server and client use the TLS provider the host installs. */
	@Before
	public void startTwitter() throws Exception {
		if (twitter == null) {
			twitter = TwitterServer.start();
			twitter.addAccount("tapsonic_fan", "s3cret");
		}
	}

	@AfterClass
	public static void stopTwitter() {
		twitter.stop();
	}

	@Test
	public void aTweetPostedAfterLoggingInReachesTwitterWithItsText() {
		String text = "I just scored 912345(rank S)[NONSTOP/5L/PRO] in #TAPSONIC ♪ 100% & more";
		assertTrue(Tweet.Auth("tapsonic_fan", "s3cret"));
		assertTrue(Tweet.Post(text));
		assertEquals(Arrays.asList(text), twitter.statuses("tapsonic_fan"));
	}

	@Test
	public void aWrongPasswordFailsAfterOneRetry() {
		int before = twitter.tokenRequests();
		assertFalse(Tweet.Auth("tapsonic_fan", "wrong"));
		assertEquals(2, twitter.tokenRequests() - before);
	}
}
