/*
 * Drives nonstop mode through its screens with the Screens helpers. await waits for a named
 * screen, controller returns a screen's controller, idle pumps the looper, and lastIntent is the
 * last intent started for result. loadTitle's one-time part runs once per class (the server is
 * static): it logs in, buys 103 and downloads 101–103. The first test goes from the menu through
 * lines, list, popups, the run screen, three engine results and the result screen; the others test
 * the popup and the result screen alone. After each test, every screen is finished.
 */
package co.kr.tortara.tapsonic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static co.kr.tortara.tapsonic.Screens.await;
import static co.kr.tortara.tapsonic.Screens.controller;
import static co.kr.tortara.tapsonic.Screens.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import co.kr.tortara.api.ApiClient;
import co.kr.tortara.ingame.Natives;
import co.kr.tortara.model.result.TrackItem;
import co.kr.tortara.model.result.TrackManager;
import co.kr.tortara.tapsonic.musiclist.GamePaths;
import co.kr.tortara.util.CacheTable;
import co.kr.tortara.util.FileManager;
import co.kr.tortara.util.IntentManager;
import gameserver.GameServer;
import java.io.File;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Nonstop mode as the program joins it: lines, three tracks, three plays in a row, the result and the best per lines. */
@RunWith(RobolectricTestRunner.class)
public class NonstopModeTest {
	private static GameServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	/** Once: the title logs in to the stand-in; the player has bought 103 and has 101, 102 and 103 on the device. */
	@Before
	public void loadTitle() throws Exception {
		// Set before the early return, so every test gets 500 ms media, not only the first.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// The server and the downloads already exist after the first test, so the title is not run
		// again.
		if (server != null) return;
		server = GameServer.start(0, new File("stubs/server/catalogue"));
		Robolectric.buildActivity(LoadingTitleView.class).setup();
		await("MainView");
		// Buying 103 with 1 must succeed; refreshLikes then makes TrackManager see it as owned.
		assertTrue(ApiClient.getInstance().buyPremiumTrack(103, 1));
		TrackManager.getInstance().refreshLikes();
		for (int tiid : new int[] { 101, 102, 103 }) {
			TrackItem track = TrackManager.getInstance().getItem(tiid);
			new File(GamePaths.trackFilePath(track)).getParentFile().mkdirs();
			// Each track file is fetched to its game path, since a run plays from the device.
			FileManager.getInstance().download(track.getTrackUrl(), GamePaths.trackFilePath(track));
		}
	}

	@After
	public void closeScreens() {
		// Closes every screen the test opened; the idle then runs their finish callbacks.
		IntentManager.getInstance().finishAll();
		idleQuietly();
	}

	@Test
	public void threeSongsInARowFromTheMainMenuToTheResultWithTheRunsScoreAndTheBestFor4Lines() throws Exception {
		// A stale record: the first pick below still reads "Track 1 of 3", so the run does not
		// count it.
		GameConstants.nonstopRecords.add(new GameConstants.NonstopRecord(102, 10241, 1, false)); // left by an earlier run
		Robolectric.buildActivity(MainView.class).setup().get().findViewById(R.id.NonstopModeBtn).performClick();
		Activity lines = await("NonstopLineView");
		assertEquals("Nonstop: choose the lines", text(lines, R.id.LineTitleText));
		lines.findViewById(R.id.SingleLine4Btn).performClick();
		Activity music = await("NonstopMusicView");
		// The list fills its rows from a loader thread; the row lookups below need them.
		awaitLoaded();
		assertEquals(4, GameConstants.lineCount);
		ListView songs = music.findViewById(R.id.NonstopMusicList);
		assertEquals(3, songs.getAdapter().getCount()); // the new premium songs first, then by level

		// 101 is chosen twice, so a run may repeat a track.
		int[] tiids = { 101, 103, 101 };
		Activity run = null;
		Intent runRequest = null;
		for (int i = 0; i < 3; i++) {
			// From the run screen, back cancels, and that result is handed to the list so it can
			// take the next pick.
			if (run != null) { // back from the run to choose the next track
				run.onBackPressed();
				shadowOf(music).receiveResult(runRequest, Activity.RESULT_CANCELED, null);
			}
			int row = row(songs, tiids[i]);
			// The same item click the list would get from a tap on that row.
			songs.performItemClick(songs.getAdapter().getView(row, null, songs), row, row);
			Activity popup = await("NonstopTrackPopup");
			assertEquals("Track " + (i + 1) + " of 3", text(popup, R.id.TrackPopupSlotText));
			popup.findViewById(R.id.TrackPopupOkBtn).performClick();
			idle(50);
			// Robolectric does not pass results between the activities it builds, so the popup's
			// result is handed to the list by hand with the intent that opened it.
			shadowOf(music).receiveResult(Screens.lastIntent, shadowOf(popup).getResultCode(), null);
			run = await("NonstopSongView");
			runRequest = Screens.lastIntent;
			// Start is enabled only once the third track is chosen (i == 2).
			assertEquals(i == 2, run.findViewById(R.id.NonstopSongStartBtn).isEnabled());
		}
		assertEquals("2. Evening Chime – Bell Works", text(run, R.id.NonstopSlot2Text));
		run.findViewById(R.id.NonstopSongStartBtn).performClick();
		idle(50);
		assertEquals(Activity.RESULT_OK, shadowOf(run).getResultCode());
		// The run's OK reaches the list, which starts the first stage through InGameBridgeView.
		shadowOf(music).receiveResult(runRequest, Activity.RESULT_OK, null);
		await("InGameBridgeView");

		// Worked totals: the scores sum to 500 + 700 + 900 = 2100, and the best combo is 45.
		int[] scores = { 500, 700, 900 }, combos = { 30, 45, 20 };
		for (int stage = 0; stage < 3; stage++) {
			ActivityController<?> play = controller("InGameView");
			assertEquals(1, GameConstants.gameMode);
			assertEquals(tiids[stage], GameConstants.trackId);
			// The engine's end of the song, as it reports it to the play's listener.
			Field listener = Natives.class.getDeclaredField("listener");
			listener.setAccessible(true);
			((Natives.Listener) listener.get(null)).sendSettings(19 + stage, 10, 5, 3, 0, 2, combos[stage], scores[stage], 0, 0, 0, 0f, tiids[stage], 90, 10);
			// The stage's InGameView is torn down, so the next stage opens a new one.
			play.pause().stop().destroy();
			await("InGameBridgeView");
			if (stage < 2) {
				Activity next = await("NonstopNextView");
				// The score on the next-stage screen is the run's running total: 500, then 500 +
				// 700 = 1200.
				assertEquals("Stage " + (stage + 1) + " cleared · score " + (stage == 0 ? 500 : 1200), text(next, R.id.NextClearedText));
				assertEquals("Stage " + (stage + 2) + ": " + TrackManager.getInstance().getItem(tiids[stage + 1]).getTrackName(), text(next, R.id.NextStageText));
				next.findViewById(R.id.NextStageBtn).performClick();
				await("InGameBridgeView");
			}
		}

		// 114 hits of 120 judged notes: exactly 0.95, rank 4 (A).
		Activity result = await("NonstopResultView");
		assertEquals("60", text(result, R.id.ResultPerfectCount));
		assertEquals("6", text(result, R.id.ResultMissCount));
		assertEquals("45", text(result, R.id.MAXHITSCount));
		assertEquals("2100", text(result, R.id.ResultScore));
		// The rank image must be created from rank_a.
		assertEquals(R.drawable.rank_a, shadowOf(((ImageView) result.findViewById(R.id.ResultRankImage)).getDrawable()).getCreatedFromResId());
		assertEquals("2100", text(result, R.id.ResultBestScore));
		// Stored under the key for 4 lines, the line count this run chose.
		assertEquals("2100", HighScoreStore.loadScore(app, "HighScore_Nonstop4"));

		// OK: back to the list, where a new run starts.
		result.findViewById(R.id.ResultOkBtn).performClick();
		await("NonstopMusicView");
		// The result's OK clears the run's records and its stored clear value.
		assertTrue(GameConstants.nonstopRecords.isEmpty());
		assertEquals(null, IntentManager.getInstance().getValue("NonstopClear"));
	}

	@Test
	public void aTrackTheRunCannotPlayOffersTheShopAndTheRunKeepsTheLastThreeChosen() throws Exception {
		// Starts from an empty run with 4 lines and difficulty 1, as the line screen would leave
		// it.
		GameConstants.resetNonstop();
		GameConstants.lineCount = 4;
		GameConstants.difficulty = 1;
		Activity unowned = popup(102);
		// Track 102 was not bought, so the popup's button offers the shop.
		assertEquals(getString(R.string.main_shop), ((Button) unowned.findViewById(R.id.TrackPopupOkBtn)).getText().toString());
		unowned.findViewById(R.id.TrackPopupOkBtn).performClick();
		idle(50);
		// The unowned track's popup closes with code 3 and drops the record the helper appended,
		// leaving the list empty.
		assertEquals(3, shadowOf(unowned).getResultCode());
		assertTrue(GameConstants.nonstopRecords.isEmpty());

		// Four picks, 101, 103, 101, 103: only the last three are kept, 103, 101, 103, so both
		// ends are 103.
		for (int tiid : new int[] { 101, 103, 101, 103 }) popup(tiid).findViewById(R.id.TrackPopupOkBtn).performClick();
		idle(50);
		assertEquals(3, GameConstants.nonstopRecords.size());
		assertEquals(103, (int) GameConstants.nonstopRecords.get(0).tiid);
		assertEquals(103, (int) GameConstants.nonstopRecords.get(2).tiid);
	}

	@Test
	public void theResultKeepsTheBestOfEachLineCount() throws Exception {
		// Best of 2000 for 4 lines and 0 for 5; the saved result's score is 1500.
		HighScoreStore.save(app, "HighScore_Nonstop4", "2000");
		HighScoreStore.save(app, "HighScore_Nonstop5", "0");
		PlaySettings.saveResult(40, 5, 0, 0, 0, 0, 45, 1500, 4, 0, 0, 0f, 101, 90, 10);
		GameConstants.lineCount = 4;
		GameConstants.bestScore = 2000;
		// 1500 is below 2000, so the best stays 2000 and the high-score animation stays hidden.
		Activity lower = Robolectric.buildActivity(NonstopResultView.class).setup().get();
		assertEquals("2000", text(lower, R.id.ResultBestScore));
		assertEquals(View.INVISIBLE, lower.findViewById(R.id.HighScoreAnimation).getVisibility());

		GameConstants.lineCount = 5;
		GameConstants.bestScore = 0;
		// 1500 beats 0, so it becomes the 5-line best and the animation shows; the 4-line best is
		// left at 2000.
		Activity first = Robolectric.buildActivity(NonstopResultView.class).setup().get();
		assertEquals("1500", text(first, R.id.ResultBestScore));
		assertEquals(View.VISIBLE, first.findViewById(R.id.HighScoreAnimation).getVisibility());
		assertEquals("2000", HighScoreStore.loadScore(app, "HighScore_Nonstop4"));
		assertEquals("1500", HighScoreStore.loadScore(app, "HighScore_Nonstop5"));
	}

	/** The popup as the list opens it for a tapped track: the track chosen and a record appended for it. */
	private Activity popup(int tiid) {
		GameConstants.trackId = tiid;
		// The record takes the pattern instance of the track's slot, as the list's tap would give
		// it.
		int piid = TrackManager.getInstance().getItem(tiid).getSlot().getPatternInstanceId();
		GameConstants.nonstopRecords.add(new GameConstants.NonstopRecord(tiid, piid, 1, false));
		return Robolectric.buildActivity(NonstopTrackPopup.class).setup().get();
	}

	private String getString(int id) {
		return app.getString(id);
	}

	private static int row(ListView songs, int tiid) {
		for (int i = 0; i < songs.getAdapter().getCount(); i++) if (((TrackItem) songs.getAdapter().getItem(i)).getTiId() == tiid) return i;
		// fail throws, so -1 is never returned.
		fail("no row for " + tiid);
		return -1;
	}




	private static void idleQuietly() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The song list's loader thread has run and the list shows its rows. */
	private static void awaitLoaded() throws InterruptedException {
		// The MusicViewLock record is present while the loader thread runs. The loop idles in 50
		// ms steps until it is gone, for up to 20 s.
		for (long end = System.currentTimeMillis() + 20000; CacheTable.getRecord("MusicViewLock") != null && System.currentTimeMillis() < end;) idle(50);
		// One more idle lets the list show the rows the loader delivered.
		idle(50);
		// Fails if the loader was still running when the 20 s ran out.
		assertEquals(null, CacheTable.getRecord("MusicViewLock"));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
