/*
 * Buys song 103 with coupons and plays it once while the game server runs, then stops the server
 * and starts the title again as a new process. It checks that the title's offline prompt leads to
 * a song list that offers only that song, and that the song still plays. Screens supplies the
 * steps: await and controller build each screen the app starts, awaitLoaded waits for the list's
 * loader, and play runs a song to its result screen. Each test begins and ends with freshProcess,
 * which clears the singletons a restart would lose.
 */
package co.kr.tortara.tapsonic;

import static org.junit.Assert.assertEquals;
import static co.kr.tortara.tapsonic.Screens.await;
import static co.kr.tortara.tapsonic.Screens.awaitLoaded;
import static co.kr.tortara.tapsonic.Screens.freshProcess;
import static co.kr.tortara.tapsonic.Screens.idle;
import static co.kr.tortara.tapsonic.Screens.row;
import static co.kr.tortara.tapsonic.Screens.rows;
import static co.kr.tortara.tapsonic.Screens.tap;
import static co.kr.tortara.tapsonic.Screens.webView;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import co.kr.tortara.tapsonic.musiclist.MusicListManager.MusicItem;
import co.kr.tortara.util.IntentManager;
import gameserver.GameServer;
import java.io.File;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Offline mode as the program joins it: with the server down, the title offers it and the song list plays what was bought and played before. */
@RunWith(RobolectricTestRunner.class)
public class OfflineModeTest {
	/**
	 * Set inside the test, not in setup, and stopped again in backOnline, so a test must start it
	 * before backOnline runs.
	 */
	private GameServer server;

	@Before
	public void newProcess() throws Exception {
		freshProcess();
		// Every sound the screens open reports a 500 ms length, so it ends soon once the main
		// looper is advanced.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	@After
	public void backOnline() throws Exception {
		// Closes the screens IntentManager tracks before the server goes away and the singletons
		// are cleared.
		IntentManager.getInstance().finishAll();
		server.stop();
		freshProcess(); // and online again
	}

	@Test
	public void aBoughtSongPlayedOnceIsOfferedAndPlaysWithTheServerDown() throws Exception {
		// The server answers from the stub catalogue folder.
		server = GameServer.start(0, new File("stubs/server/catalogue"));
		Robolectric.buildActivity(LoadingTitleView.class).setup();
		Activity music = songList();
		ListView songs = music.findViewById(R.id.SingleMusicList);
		// The row view comes from the adapter rather than the list's children, and clicking its
		// buy button starts the shop.
		songs.getAdapter().getView(row(music, 103), null, songs).findViewById(R.id.TrackMusicBuyBtn).performClick();
		Activity shop = await("PopupShopView");
		// Copied now because the next await overwrites Screens.lastIntent, and the shop's result
		// must be delivered against this request.
		Intent shopRequest = Screens.lastIntent;
		// Waits up to 20 s for the shop page to reach the web view, so the link tapped next has a
		// page and a client ready.
		for (long end = System.currentTimeMillis() + 20000; shadowOf(webView(shop.getWindow().getDecorView())).getLastLoadDataWithBaseURL() == null && System.currentTimeMillis() < end;) idle(50);
		tap(shop, "tapsonicapp://buy_premium?slid=1&tiid=103&no=0");
		// OK in the confirmation dialog completes the coupon purchase.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
		shop.findViewById(R.id.ShopExitBtn).performClick();
		// Results are not delivered automatically here: the list is handed the shop's result code
		// as if the shop had returned, and the list's reload is then awaited.
		shadowOf(music).receiveResult(shopRequest, shadowOf(shop).getResultCode(), null);
		awaitLoaded();
		// A song that was bought and played once is what the offline list offers later.
		playToTheResult(music);

		// The server is down at the next start: the title offers offline play.
		server.stop();
		// The singletons are cleared so the title starts as in a new process, now with the server
		// unreachable.
		freshProcess();
		Robolectric.buildActivity(LoadingTitleView.class).setup();
		// Waits up to 30 s for the title's dialog to show.
		for (long end = System.currentTimeMillis() + 30000; !ShadowDialog.getLatestDialog().isShowing() && System.currentTimeMillis() < end;) idle(50);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The server cannot be reached. Play offline?", shadowOf(offer).getMessage().toString());
		// The negative button is the choice that leads on to offline play: the title then starts
		// again.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await("LoadingTitleView");
		music = songList();
		ArrayList<Integer> offered = new ArrayList<Integer>();
		// Only song rows are collected; other rows in currentSongs are skipped.
		for (MusicItem mi : rows(music)) if (mi.isSongRow()) offered.add(mi.songId);
		assertEquals("[103]", offered.toString()); // not 102, never bought, nor 101, free: online only
		playToTheResult(music);
	}

	/** From the main menu the title opens, the song list of 5 lines. */
	private static Activity songList() throws Exception {
		// Each await uses up the started screens until one of the named class appears.
		await("MainView").findViewById(R.id.SingleModeBtn).performClick();
		await("SingleLineView").findViewById(R.id.SingleLine5Btn).performClick();
		Activity music = await("SingleMusicView");
		awaitLoaded();
		return music;
	}

	/**
	 * Clicks song 103's row, which starts SingleSongView, and passes that screen's own intent to
	 * Screens.play so the result reaches the list.
	 */
	private static void playToTheResult(Activity music) throws Exception {
		ListView songs = music.findViewById(R.id.SingleMusicList);
		songs.performItemClick(null, row(music, 103), 0);
		Activity song = await("SingleSongView");
		Screens.play(music, song, Screens.lastIntent);
	}
}
