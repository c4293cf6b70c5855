/*
 * Drives the SNS event popup shown after a result, against a game server started per test and a
 * Twitter server started once per class. The setup logs a device in and sets the globals of a
 * Nonstop result on 5 lines at difficulty 2, scoring 912345 at rank 5. clearSongs calls
 * loadFeedInfo once per cleared song before it builds the popup, so the count of calls decides
 * which stamp slot can be pressed. Each test presses a slot and then a share button, and checks
 * the message, the coupons and RuntimeState.feedPayoutCount.
 */
package co.kr.tortara.tapsonic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import co.kr.tortara.api.ApiClient;
import co.kr.tortara.model.result.TrackManager;
import co.kr.tortara.util.IntentManager;
import gameserver.GameServer;
import java.io.File;
import java.util.Arrays;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import standin.TwitterServer;

/** The SNS event popup after a result: a tweet and a Facebook post, each paid the feed reward once. */
@RunWith(RobolectricTestRunner.class)
public class SnsShareTest {
	/**
	 * The message the tweet popup builds from the globals that start sets: 912345, rank 5 as S,
	 * the Nonstop result view, 5 lines, and difficulty 2 as PRO.
	 */
	private static final String RESULT = "I just scored 912345(rank S)[NONSTOP/5L/PRO] in #TAPSONIC";
	private static TwitterServer twitter;
	private GameServer server;
	private Application app;

	@Before
	public void start() throws Exception {
		// The field is static, so the server starts and its account is added only in the first
		// test's setup; it stays up until stopTwitter.
		if (twitter == null) {
			twitter = TwitterServer.start();
			twitter.addAccount("tapsonic_fan", "s3cret");
		}
		server = GameServer.start(0, new File("stubs/server/catalogue"));
		app = RuntimeEnvironment.getApplication();
		// The device id is set before loadDeviceId reads it, so the login that follows uses this
		// phone.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("phone-sns");
		ApiClient.getInstance().loadDeviceId(app);
		assertTrue(ApiClient.getInstance().login(app) && ApiClient.getInstance().loadMyInfo());
		GameConstants.currentView = "NonstopResultView";
		GameConstants.lineCount = 5;
		GameConstants.difficulty = 2;
		PlaySettings.score = 912345;
		PlaySettings.rank = 5;
	}

	@After
	public void stop() {
		// Closes the screens the test left open, and clears currentView so the next test does not
		// start from a Nonstop result.
		IntentManager.getInstance().finishAll();
		server.stop();
		GameConstants.currentView = null;
	}

	@AfterClass
	public static void stopTwitter() {
		twitter.stop();
		twitter = null;
	}

	/** Songs cleared in the event: the result screen checks the feed once each, a stamp. */
	private SNSEventPopup clearSongs(int songs) {
		// Each call stands for one cleared song; three calls make slot 3 ready, and three more
		// make slot 6 ready.
		for (int i = 0; i < songs; i++)
			assertTrue(ApiClient.getInstance().loadFeedInfo());
		SNSEventPopup popup = Robolectric.buildActivity(SNSEventPopup.class).setup().get();
		settle();
		return popup;
	}

	private static void settle() {
		// Sleeps and idles the main looper 20 times, about 1.2 seconds, so work finished on other
		// threads can post its results back to the views.
		for (int i = 0; i < 20; i++) {
			try {
				Thread.sleep(60);
			} catch (InterruptedException e) {
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idles at once, so handlers that the click posted run before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The Twitter popup that the event popup's Twitter button opens, signed in: it shows the message to tweet. */
	private static TwitterPopup signedIn(SNSEventPopup popup) {
		// Takes the intent that the Twitter button started for a result, and builds the popup from
		// it.
		Intent intent = shadowOf(popup).getNextStartedActivityForResult().intent;
		TwitterPopup tweet = Robolectric.buildActivity(TwitterPopup.class, intent).setup().get();
		((EditText) tweet.findViewById(R.id.TwitterId)).setText("tapsonic_fan");
		((EditText) tweet.findViewById(R.id.TwitterPassword)).setText("s3cret");
		tap(tweet, R.id.TwitterSignInBtn);
		return tweet;
	}

	/** Two single plays of one pattern, the second scoring less: its tweet shows its own score, not the pattern's best. */
	@Test
	public void aTweetAfterASinglePlayShowsThatPlaysScore() throws Exception {
		// Loads the tracks so the message can name the song and its artist.
		TrackManager.getInstance().load(app);
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(500, 0)); // the rank's sound
		GameConstants.currentView = "SingleResultView";
		GameConstants.trackId = 103;
		GameConstants.lineCount = 4;
		GameConstants.difficulty = 3;
		GameConstants.playingSongNo = 10343;
		// The play scoring 900 comes first, so 700 is not the pattern's best, and the message must
		// still show 700.
		for (int score : new int[] { 900, 700 }) {
			PlaySettings.saveResult(3, 2, 1, 0, 0, 1, 5, score, 2, 0, 0, 0f, 103, 80, 4);
			IntentManager.getInstance().putExtra("SingleResultView", 0);
			Robolectric.buildActivity(SingleResultView.class).setup();
			Screens.await("SingleMusicRewardPopup"); // the play is saved on the game server
		}
		SNSEventPopup popup = clearSongs(1); // the two plays' checks and this one: the Twitter stamp
		tap(popup, R.id.Slot3);
		tap(popup, R.id.TwitterBtn);
		// Difficulty 3 shows as LEGEND and 4 lines as 4L.
		assertEquals("I just scored 700(rank C)[Bell Works-Evening Chime/4L/LEGEND] in #TAPSONIC",
				((EditText) signedIn(popup).findViewById(R.id.TwitterMessage)).getText().toString());
	}

	@Test
	public void aTweetAndThenAFacebookPostEachGetTheirStampsRewardOnce() throws Exception {
		// The coupon count before sharing; each paid stamp adds exactly one.
		int coupons = ApiClient.getInstance().getUserInfo().coupon;
		SNSEventPopup popup = clearSongs(3);
		tap(popup, R.id.Slot3);
		assertEquals(View.VISIBLE, popup.findViewById(R.id.TwitterBtn).getVisibility());
		tap(popup, R.id.TwitterBtn);
		TwitterPopup tweet = signedIn(popup);
		assertEquals(RESULT, ((EditText) tweet.findViewById(R.id.TwitterMessage)).getText().toString());
		tap(tweet, R.id.TwitterTweetBtn);
		// The server holds exactly this one status, so the tweet was sent once.
		assertEquals(Arrays.asList(RESULT), twitter.statuses("tapsonic_fan"));
		assertTrue(tweet.isFinishing());
		assertEquals(coupons + 1, ApiClient.getInstance().getUserInfo().coupon);
		assertEquals(1, RuntimeState.feedPayoutCount);
		settle();
		// After settle, the claimed slot shows the gold clear stamp.
		assertEquals(R.drawable.result_stamp_gold_clear, shadowOf(((ImageButton) popup.findViewById(R.id.Slot3)).getDrawable()).getCreatedFromResId());
		// The stamp is claimed: sharing again opens nothing.
		tap(popup, R.id.TwitterBtn);
		// A null here means the Twitter button started no activity.
		assertNull(shadowOf(popup).getNextStartedActivityForResult());

		popup = clearSongs(3);
		tap(popup, R.id.Slot6);
		tap(popup, R.id.FacebookBtn);
		settle();
		assertEquals("Your result was posted.", ShadowToast.getTextOfLatestToast());
		assertEquals(coupons + 2, ApiClient.getInstance().getUserInfo().coupon);
		assertEquals(2, RuntimeState.feedPayoutCount);
		// Pressing Facebook again after its stamp is paid leaves the coupons at two above the
		// start.
		tap(popup, R.id.FacebookBtn);
		settle();
		assertEquals(coupons + 2, ApiClient.getInstance().getUserInfo().coupon);
	}
}
