package co.kr.tortara.tapsonic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static co.kr.tortara.tapsonic.Screens.await;
import static co.kr.tortara.tapsonic.Screens.awaitLoaded;
import static co.kr.tortara.tapsonic.Screens.controller;
import static co.kr.tortara.tapsonic.Screens.idle;
import static co.kr.tortara.tapsonic.Screens.row;
import static co.kr.tortara.tapsonic.Screens.rows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import co.kr.tortara.api.ApiClient;
import co.kr.tortara.leaderboard.LeaderboardManager;
import co.kr.tortara.model.result.TrackManager;
import co.kr.tortara.tapsonic.musiclist.HighScore;
import co.kr.tortara.tapsonic.musiclist.MusicListManager.MusicItem;
import co.kr.tortara.util.IntentManager;
import com.brareno.core.model.Ranker;
import gameserver.GameServer;
import java.io.File;
import java.util.ArrayList;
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

/** Single mode as the program joins it: from the title through a play to the result and back to the song list. */
@RunWith(RobolectricTestRunner.class)
public class SingleModeTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private GameServer server;

	@Before
	public void soundsHaveALength() {
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	@After
	public void stopServer() {
		IntentManager.getInstance().finishAll();
		if (server != null) server.stop();
	}

	@Test
	public void fromTheTitleThroughAPlayToTheResultAndBackToTheListWithTheBestScore() throws Exception {
		server = GameServer.start(0, new File("stubs/server/catalogue"));
		AppContext.getInstance().saveEmail(app, "player@example.com"); // a player who has logged in sees the notice

		Robolectric.buildActivity(LoadingTitleView.class).setup();
		await("NoticePopup").findViewById(R.id.NoticeCloseBtn).performClick();
		Activity main = await("MainView");
		assertEquals("1,000", text(main, R.id.starPointLabel));
		assertEquals("10", text(main, R.id.musicPointLabel));

		main.findViewById(R.id.SingleModeBtn).performClick();
		await("SingleLineView").findViewById(R.id.SingleLine5Btn).performClick();
		ActivityController<?> list = controller("SingleMusicView");
		Activity music = list.get();
		awaitLoaded();
		assertEquals(5, GameConstants.lineCount);

		// Options set in the popup show on the list when it comes back.
		music.findViewById(R.id.GameOptionBtn).performClick();
		Activity options = await("GameOptionPopup");
		options.findViewById(R.id.GameOptionBtn1).performClick();
		options.findViewById(R.id.GameOptionBtn1).performClick();
		options.findViewById(R.id.GameOptionBtn3).performClick();
		options.findViewById(R.id.GameOptionOKBtn).performClick();
		list.pause().resume();
		assertEquals(R.drawable.ef_speed_x3, drawable(music, R.id.GameOptionSpeed));
		assertEquals(R.drawable.ef_off, drawable(music, R.id.GameOptionRandom));
		assertEquals(R.drawable.ef_fade_in, drawable(music, R.id.GameOptionFade));
		awaitLoaded();

		// Four fixed categories, then the catalogue's two genres; the Pop genre sorts by title both ways.
		ListView categories = music.findViewById(R.id.CategoryList);
		assertEquals(6, categories.getAdapter().getCount());
		assertEquals("Pop", text(categories.getAdapter().getView(4, null, categories), R.id.CategoryLabel));
		categories.performItemClick(null, 4, 4);
		ListView songs = music.findViewById(R.id.SingleMusicList);
		View tabs = songs.getAdapter().getView(0, null, songs);
		tabs.findViewById(R.id.TabListSort1).performClick();
		assertEquals("[Morning Tone, Night Drive, Star Climb]", titles(music));
		tabs.findViewById(R.id.TabListSort1).performClick();
		assertEquals("[Star Climb, Night Drive, Morning Tone]", titles(music));

		// The song that is the current challenge, at the second difficulty.
		Activity result = play(list, 101);
		assertEquals(2, GameConstants.difficulty);
		assertEquals(10152, GameConstants.playingSongNo);
		int score = PlaySettings.score;
		assertTrue("a score from the taps", score > 0);
		assertEquals(Integer.toString(PlaySettings.perfectCount), text(result, R.id.ResultPerfectCount));
		assertEquals(Integer.toString(score), text(result, R.id.ResultScore));
		assertEquals(Integer.toString(score), text(result, R.id.ResultBestScore));
		int grade = new int[] { R.drawable.rank_f, R.drawable.rank_d, R.drawable.rank_c, R.drawable.rank_b, R.drawable.rank_a,
				R.drawable.rank_s }[PlaySettings.rank];
		assertEquals(grade, drawable(result, R.id.ResultRankImage));

		// The star reward (raw/outgame): the rank's grade coin (f 0 .. s 5) + 5 lines' 2 + the second difficulty's 2, times single's 1.0.
		int stars = PlaySettings.rank + 4;
		Activity reward = popups();
		assertEquals(Integer.toString(stars), text(reward, R.id.starPointLabel));
		reward.findViewById(R.id.okayButton).performClick();
		assertTrue(reward.isFinishing());

		// The play's score is on its pattern board.
		LeaderboardManager.getInstance().loadRanks();
		idle(200);
		ArrayList<Ranker> ranks = LeaderboardManager.getInstance().getRankings();
		assertEquals(1, ranks.size());
		assertEquals(score, ranks.get(0).getScore());

		result.findViewById(R.id.ResultOkBtn).performClick();
		assertTrue(result.isFinishing());
		list.pause().resume();
		awaitLoaded();
		View row = songs.getAdapter().getView(row(music, 101), null, songs);
		assertEquals(Integer.toString(score), text(row, R.id.MusicListHighScore));
		assertEquals("1,00" + stars, text(music, R.id.starPointLabel)); // credited on the game server
		assertEquals(grade, drawable(row, R.id.TrackRank)); // the pattern's grade, with no restart

		// The next song is unlocked: its song screen opens, it is played, and its result goes the same way.
		Activity second = play(list, 104);
		assertEquals(10452, GameConstants.playingSongNo);
		popups().findViewById(R.id.okayButton).performClick();
		second.findViewById(R.id.ResultOkBtn).performClick();
		list.pause().resume();
		awaitLoaded();

		// Both songs are on the device now: the nonstop list offers the two for a run.
		music.onBackPressed();
		await("SingleLineView").onBackPressed();
		await("MainView").findViewById(R.id.NonstopModeBtn).performClick();
		await("NonstopLineView").findViewById(R.id.SingleLine5Btn).performClick();
		ListView run = await("NonstopMusicView").findViewById(R.id.NonstopMusicList);
		awaitLoaded();
		assertEquals(2, run.getAdapter().getCount());

		// The best is kept on the game server: a new start reads it back.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			ApiClient.getInstance().loadAchievements();
			HighScore.reset();
			if (HighScore.getInstance(app).getBestScoreAt(101, 5, 2) == score) break;
			idle(100);
		}
		assertEquals(score, HighScore.getInstance(app).getBestScoreAt(101, 5, 2));
	}

	@Test
	public void theTitleSortKeepsTheLettersInOrderWhenATitleStartsWithPunctuation() throws Exception {
		Screens.freshProcess();
		server = GameServer.start(0, Screens.catalogue(json -> json.replace("\"Morning Tone\"", "\"morning tone\"").replace("\"Star Climb\"", "\"[Live] Star Climb\"")));
		Robolectric.buildActivity(LoadingTitleView.class).setup();
		await("MainView").findViewById(R.id.SingleModeBtn).performClick();
		await("SingleLineView").findViewById(R.id.SingleLine5Btn).performClick();
		Activity music = await("SingleMusicView");
		awaitLoaded();
		((ListView) music.findViewById(R.id.CategoryList)).performItemClick(null, 4, 4); // Pop
		ListView songs = music.findViewById(R.id.SingleMusicList);
		songs.getAdapter().getView(0, null, songs).findViewById(R.id.TabListSort1).performClick();
		assertEquals("[[Live] Star Climb, morning tone, Night Drive]", titles(music));
		Screens.freshProcess();
	}

	@Test
	public void theResultKeepsTheBestScoreOfTheSongOncePerPlay() throws Exception {
		HighScore.reset();
		GameConstants.trackId = 103;
		GameConstants.lineCount = 4;
		GameConstants.difficulty = 3;
		int plays = GameConstants.playCount;
		Activity first = result(900);
		assertEquals("900", text(first, R.id.ResultBestScore));
		assertEquals(View.VISIBLE, first.findViewById(R.id.HighScoreAnimation).getVisibility());
		Activity lower = result(700);
		assertEquals("900", text(lower, R.id.ResultBestScore));
		assertEquals(View.INVISIBLE, lower.findViewById(R.id.HighScoreAnimation).getVisibility());
		Robolectric.buildActivity(SingleResultView.class).setup(); // shown again, as after a restart of the screen: not a new play
		assertEquals(plays + 2, GameConstants.playCount);
		assertEquals(900, HighScore.getInstance(app).getBestScoreAt(103, 4, 3));
		assertEquals(0, HighScore.getInstance(app).getBestScoreAt(103, 4, 2));
	}

	@Test
	public void theBridgeOpensThePlayGoingInAndReturnsToTheOpenScreenComingOut() throws Exception {
		ActivityController<SingleLineView> lines = Robolectric.buildActivity(SingleLineView.class).setup();
		GameConstants.nextView = "InGameView";
		GameConstants.currentView = "SingleLineView";
		Activity in = Robolectric.buildActivity(InGameBridgeView.class).setup().get();
		idle(400);
		assertEquals("co.kr.tortara.tapsonic.InGameView", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(in.isFinishing());
		assertEquals(null, GameConstants.nextView);

		Activity out = Robolectric.buildActivity(InGameBridgeView.class).setup().get();
		idle(400);
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		assertTrue(out.isFinishing());
		assertFalse(lines.get().isFinishing());

		GameConstants.currentView = "MainView";
		Robolectric.buildActivity(InGameBridgeView.class).setup();
		idle(400);
		assertEquals("co.kr.tortara.tapsonic.MainView", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(lines.get().isFinishing());
	}

	/** The result screen of a play that scored this, as the song list starts each play. */
	private static Activity result(int score) throws Exception {
		PlaySettings.saveResult(3, 2, 1, 0, 0, 1, 5, score, 2, 0, 0, 0f, 103, 80, 4);
		IntentManager.getInstance().putExtra("SingleResultView", 0);
		return Robolectric.buildActivity(SingleResultView.class).setup().get();
	}




	/** A play of the song in this row of the list at the second difficulty, to its result: taps while the song runs, until the engine reports its end. */
	private static Activity play(ActivityController<?> list, int tiid) throws Exception {
		Activity music = list.get();
		((ListView) music.findViewById(R.id.SingleMusicList)).performItemClick(null, row(music, tiid), 0);
		Activity song = await("SingleSongView");
		Intent songRequest = Screens.lastIntent;
		assertEquals(TrackManager.getInstance().getItem(tiid).getTrackName(), text(song, R.id.SongTitleText));
		song.findViewById(R.id.SongDifficulty2Btn).performClick();
		assertEquals("0", text(song, R.id.SongBestScoreText));
		Activity result = Screens.play(music, song, songRequest);
		assertEquals(Activity.RESULT_OK, shadowOf(song).getResultCode());
		return result;
	}

	/**
	 * The result's popups: the running feed event's, then the star reward's over it, once the result has started both (the
	 * reward last). OK closes the event's, and in the seconds after nothing it left runs into its views; the reward's is returned.
	 */
	private static Activity popups() throws Exception {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; idle(50)) {
			Intent top = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			if (top != null && top.getComponent().getClassName().endsWith(".SingleMusicRewardPopup")) break;
		}
		Activity reward = await("SingleMusicRewardPopup");
		ActivityController<?> event = controller("SNSEventPopup");
		event.get().findViewById(R.id.OKBtn).performClick();
		assertTrue(event.get().isFinishing());
		event.pause().stop().destroy(); // closed, as Android takes it down
		for (int i = 0; i < 8; i++) idle(500);
		return reward;
	}

	private static String titles(Activity music) throws Exception {
		ArrayList<String> titles = new ArrayList<String>();
		for (MusicItem mi : rows(music)) if (mi.isSongRow()) titles.add(mi.title);
		return titles.toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int drawable(Activity a, int id) {
		return drawable(a.getWindow().getDecorView(), id);
	}

	private static int drawable(View v, int id) {
		ImageView i = v.findViewById(id);
		return shadowOf(i.getDrawable()).getCreatedFromResId();
	}
}
