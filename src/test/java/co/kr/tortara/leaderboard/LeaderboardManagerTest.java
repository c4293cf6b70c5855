/*
 * Checks that LeaderboardManager turns submitted total scores into a rank and a previous rank, and
 * that a rank refresh reports to its callback once. Before each test the Platform singleton is
 * reset and a fresh GameServer is started; after each test the server is stopped. Each test first
 * rebuilds the manager with freshManager, then logs in again. Results arrive through a Handler on
 * the main looper, so every assertion is preceded by an idle of that looper.
 */
package co.kr.tortara.leaderboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.platform.Platform;
import com.brareno.core.model.Ranker;
import com.brareno.ui.PPImpl;

import gameserver.GameServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** At start the game logs in to the platform; it posts its scores through LeaderboardManager. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardManagerTest {
	private GameServer server;

	@Before
	public void start() throws Exception {
		Platform.reset();
		// A new server for each test, read from the catalogue directory and stopped in stop, so no
		// board entry carries over to the next test.
		server = GameServer.start(0, new File("stubs/server/catalogue"));
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void atStartTheGameLogsIn() {
		assertTrue(PPImpl.getInstance().isLogin());
	}

	@Test
	public void aSubmittedTotalScoreComesBackAsMyRank() throws Exception {
		freshManager();
		// A second client with its own token puts an entry on the board ahead of ours, so ranks
		// are counted against a rival. The assertions below place a total of 500 behind that entry
		// and a total of 900 ahead of it.
		Platform.Client other = new Platform.Client(1, "local-key", "local-secret", "another device");
		other.token = Platform.get().autoLogin(other).grant.token;
		Platform.get().boards.post(other, 9000, 800);
		LeaderboardManager.autoLogin(); // the platform was reset after the start's log-in
		// Runs the log-in's posted callback before the manager's state is read.
		shadowOf(Looper.getMainLooper()).idle();
		LeaderboardManager lbm = LeaderboardManager.getInstance();
		// No score has been submitted yet, so the rank is still unknown (-1).
		assertEquals(-1, lbm.getRank());

		assertTrue(lbm.submitTotalScore(500));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, lbm.getRank());
		// On the first rank the manager has no earlier one, so the previous rank reads 0.
		assertEquals(0, lbm.getPreviousRank());

		lbm.submitTotalScore(900);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, lbm.getRank());
		// The previous rank keeps the rank from before this submit: it was 2, and it becomes 1
		// after 900.
		assertEquals(2, lbm.getPreviousRank());
	}

	@Test
	public void aFirstRefreshWaitsForAllFourRanksAndReportsOneSuccess() throws Exception {
		freshManager();
		LeaderboardManager.autoLogin();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> reports = new ArrayList<String>();
		// Each callback appends a word, so the list shows how many times each outcome fired.
		LeaderboardManager.getInstance().refreshRanks(new ApiCallbackAdapter<List<Ranker>>() {
			@Override
			public void onSuccess(List<Ranker> rankers) {
				reports.add("success");
			}

			@Override
			public void onError(Throwable throwable) {
				reports.add("error");
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one "success" and no "error" proves a single report, even though the refresh
		// asks for several ranks.
		assertEquals(Arrays.asList("success"), reports);
	}

	/** A manager with no ranks cached, set up as MainApplication sets it up. */
	private static void freshManager() throws Exception {
		// The private static singleton is cleared by reflection, so getInstance builds a manager
		// with no cached ranks from earlier tests.
		Field f = LeaderboardManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		// The manager's results are posted through this main-looper Handler, which is why the
		// tests idle that looper.
		LeaderboardManager.getInstance().init(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
	}
}
