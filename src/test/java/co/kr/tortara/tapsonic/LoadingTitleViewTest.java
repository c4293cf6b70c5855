/*
 * Runs LoadingTitleView against a local GameServer and checks what loading leaves in ApiClient,
 * GenreList and TrackManager. It also covers the offline fallback once the server is gone, and the
 * shop scripts with a coupon purchase. freshProcess runs before and after every test and clears
 * static singletons by reflection, so each title run starts like a new process. runTitle pumps the
 * main looper until the title either starts a screen (returned) or shows a dialog (null).
 */
package co.kr.tortara.tapsonic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import co.kr.tortara.api.ApiClient;
import co.kr.tortara.api.GenreList;
import co.kr.tortara.cache2.OfflineModeManager;
import co.kr.tortara.model.result.TrackManager;
import co.kr.tortara.util.MusicDataBuilder;
import gameserver.GameServer;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The title's loading against the game-server stand-in, and the shop data it leaves ready. */
@RunWith(RobolectricTestRunner.class)
public class LoadingTitleViewTest {
	private GameServer server;

	@Before
	public void start() throws Exception {
		// Singletons are dropped before the server starts, so state left by other test classes
		// cannot steer this run.
		freshProcess();
		server = GameServer.start(0, new File("stubs/server/catalogue"));
	}

	@After
	public void stop() throws Exception {
		server.stop();
		// Dropped again afterwards, so no other test inherits this test's singletons.
		freshProcess();
	}

	/** Drops the singletons a new process would not have (what entering offline mode drops, and the rest). */
	private static void freshProcess() throws Exception {
		// A private static method, invoked with a null receiver.
		Method release = OfflineModeManager.class.getDeclaredMethod("releaseResources");
		release.setAccessible(true);
		release.invoke(null);
		// With instance cleared, the next getInstance on each class builds a new object.
		for (Class<?> c : new Class<?>[] {OfflineModeManager.class, GenreList.class}) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** Opens the title and runs the main looper until it opens the next screen (returned) or shows a dialog (null). */
	private static Intent runTitle(Intent intent) throws Exception {
		// A null intent gives a normal start; the offline test passes the restart intent the title
		// itself started.
		Robolectric.buildActivity(LoadingTitleView.class, intent).setup();
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Only an intent that names a component counts as moving on.
			if (next != null && next.getComponent() != null) return next;
			// Only a dialog that is still showing counts; a dismissed one from earlier is ignored.
			if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) return null;
		}
		throw new AssertionError("the title neither moved on nor offered offline play");
	}

	@Test
	public void loadingLogsInLoadsTheDataAndMovesOn() throws Exception {
		Intent next = runTitle(null);

		assertNotNull("the result handler got 1000 and moved on", next);
		// Loading may open either MainView or NoticePopup next, and both are accepted.
		assertTrue(next.getComponent().getClassName().matches(".*\\.(MainView|NoticePopup)"));
		ApiClient api = ApiClient.getInstance();
		assertNotNull(api.getSessionInfo());
		assertEquals(10, api.getCouponCount());
		assertEquals(4, api.getTrackRanks().size());
		assertEquals(1, api.getShopBadgeIds().size());
		assertEquals("Pop", GenreList.getInstance().getGenre(0).getName());
		assertEquals(4, TrackManager.getInstance().getServiced().size());
		assertEquals("Morning Tone", TrackManager.getInstance().getItem(101).getTrackName());
	}

	@Test
	public void withTheServerDownOfflineModeRestartsTheTitleFromTheCache() throws Exception {
		// A first online run fills the cache that offline mode reads later.
		runTitle(null);
		server.stop();
		// The server is down and the singletons are gone, as in a new process with no network.
		freshProcess();

		// null means the title stopped at a dialog rather than moving on.
		assertEquals(null, runTitle(null));
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button chooses offline mode, which restarts the title.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoadingTitleView.class.getName(), restart.getComponent().getClassName());
		assertTrue(OfflineModeManager.getInstance().isOfflineMode());

		// The restarted title reaches MainView and still lists the 4 tracks, now from the cache.
		Intent next = runTitle(restart);
		assertTrue(next.getComponent().getClassName().endsWith(".MainView"));
		assertEquals(4, TrackManager.getInstance().getServiced().size());
	}

	@Test
	public void shopListsLoadAndAPremiumPurchaseSpendsCoupons() throws Exception {
		runTitle(null);
		Application app = RuntimeEnvironment.getApplication();
		ApiClient api = ApiClient.getInstance();

		String premium = MusicDataBuilder.buildPremiumMusicScript(app);
		assertTrue(premium.contains("Evening Chime") && premium.contains("Star Climb"));
		// The point list holds the single value 10.
		assertTrue(MusicDataBuilder.buildPointScript().contains("\"point\":[10]"));
		assertTrue(MusicDataBuilder.buildItemBombScript().contains("Sonic Blast x3"));

		// Buying track 103 with 1 takes the coupon count from 10 to 5.
		assertTrue(api.buyPremiumTrack(103, 1));
		assertEquals(5, api.getCouponCount());
		// Reloads the likes, so TrackManager reports the bought track as registered.
		TrackManager.getInstance().refreshLikes();
		assertTrue(TrackManager.getInstance().getItem(103).isRegistered());

		// Buying 102 with 2 fails with result code 5000 and leaves the coupons at 5.
		assertFalse(api.buyPremiumTrack(102, 2));
		assertEquals(5000, api.getResultCode());
		assertEquals(5, api.getCouponCount());
	}
}
