package co.kr.tortara.tapsonic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import co.kr.tortara.ingame.TouchHandler;
import co.kr.tortara.model.result.TrackDataStore;
import co.kr.tortara.model.result.TrackItem;
import co.kr.tortara.model.result.TrackManager;
import co.kr.tortara.tapsonic.musiclist.GamePaths;
import co.kr.tortara.util.FileManager;
import gameserver.GameServer;
import java.io.File;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A play through InGameView and the native engine, with a song of the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InGameViewTest {
	private static GameServer server;
	private ActivityController<InGameView> play;

	/** The title, once: it logs in to the stand-in and loads the catalogue the song comes from. */
	@Before
	public void loadTitle() throws Exception {
		if (server == null) {
			server = GameServer.start(0, new File("stubs/server/catalogue"));
			TrackDataStore.clearInstance(); // a catalogue an earlier test loaded names its server's (stopped) port
			Robolectric.buildActivity(LoadingTitleView.class).setup();
			assertNotNull("the title moved on", waitForNextScreen(30000));
		}
	}

	@After
	public void endPlay() {
		if (play != null) play.pause().stop().destroy();
	}

	/** The song as SingleMusicView and SingleSongView set it: track, lines, difficulty, its file fetched. */
	private InGameView startPlay() throws Exception {
		TrackItem track = TrackManager.getInstance().getItem(101);
		GameConstants.gameMode = 0;
		GameConstants.trackId = track.getTiId();
		GameConstants.lineCount = 5;
		GameConstants.difficulty = 1;
		GameConstants.previewOnly = false;
		GameConstants.restore(RuntimeEnvironment.getApplication());
		new File(GamePaths.trackFilePath(track)).getParentFile().mkdirs();
		FileManager.getInstance().download(track.getTrackUrl(), GamePaths.trackFilePath(track));
		PlaySettings.reset();
		play = Robolectric.buildActivity(InGameView.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return play.get();
	}

	private static void tap(InGameView view, float share) throws InterruptedException {
		float x = share * TouchHandler.getScreenWidth(), y = TouchHandler.getScreenHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		Thread.sleep(120); // held for a few frames
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		Thread.sleep(200);
	}

	private static Intent waitForNextScreen(long ms) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null) return next;
		}
		return null;
	}

	@Test
	public void aPlayCountsTheTouchesEndsWithTheSongAndKeepsTheResult() throws Exception {
		InGameView view = startPlay();
		long start = System.currentTimeMillis();
		Thread.sleep(300); // the game thread has started the song
		for (int i = 0; i < 3; i++) tap(view, 0.3f);

		Intent next = waitForNextScreen(20000);
		assertNotNull(next);
		assertTrue("the song (2 s) ended the play", System.currentTimeMillis() - start >= 1900);
		assertEquals(InGameBridgeView.class.getName(), next.getComponent().getClassName());
		assertEquals("SingleResultView", GameConstants.currentView);
		int hits = PlaySettings.perfectCount + PlaySettings.greatCount + PlaySettings.goodCount + PlaySettings.normalCount;
		assertEquals("every touch judged", 3, hits + PlaySettings.badCount);
		assertEquals("the beats left untouched are misses", 5 - hits, PlaySettings.missCount);
		assertTrue(PlaySettings.maxCombo <= hits);
		assertEquals(101, PlaySettings.songId);
	}

	@Test
	public void focusLossOpensThePauseMenuAndQuitGoesBackToTheSongList() throws Exception {
		InGameView view = startPlay();
		view.onWindowFocusChanged(false);
		play.pause().resume(); // back in the game: the menu waits for an answer
		Thread.sleep(2500); // longer than the song: paused, it does not end

		tap(view, 0.9f); // the right half of the menu: quit
		Intent next = waitForNextScreen(5000);
		assertNotNull(next);
		assertEquals(InGameBridgeView.class.getName(), next.getComponent().getClassName());
		assertEquals("SingleMusicView", GameConstants.currentView);
		assertEquals(101, PlaySettings.songId);
		assertEquals(0, PlaySettings.perfectCount + PlaySettings.missCount);
	}

	@Test
	public void focusBackWithoutAPauseShowsTheMenuWhoseContinueEndsTheSong() throws Exception {
		InGameView view = startPlay();
		view.onWindowFocusChanged(false); // the notification shade
		view.onWindowFocusChanged(true);
		tap(view, 0.1f); // the left half of the menu: continue

		Intent next = waitForNextScreen(8000);
		assertNotNull(next);
		assertEquals("SingleResultView", GameConstants.currentView);
	}
}
