package co.kr.tortara.tapsonic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import co.kr.tortara.api.GenreList;
import co.kr.tortara.cache2.OfflineModeManager;
import co.kr.tortara.tapsonic.musiclist.MusicListManager.MusicItem;
import co.kr.tortara.util.CacheTable;
import co.kr.tortara.util.IntentManager;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.UnaryOperator;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The screens the program starts, as the mode tests follow them. */
final class Screens {
	/** The intent of the last screen built. */
	static Intent lastIntent;

	/** The next screen of that class that the program starts, built from its intent; screens it starts on the way are skipped. */
	static Activity await(String view) throws Exception {
		return controller(view).get();
	}

	static ActivityController<?> controller(String view) throws Exception {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end;) {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null) {
				idle(50);
			} else if (next.getComponent().getClassName().equals("co.kr.tortara.tapsonic." + view)) {
				lastIntent = next;
				ActivityController<?> c = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
				shadowOf(Looper.getMainLooper()).idle();
				return c;
			}
		}
		fail("no " + view + " was started");
		return null;
	}

	/**
	 * From the song's screen, as the list started it, through a play to its result screen: Play, the item guide's start,
	 * then taps while the song runs until the engine reports its end; the play screen is then taken down as Android does.
	 */
	static Activity play(Activity list, Activity song, Intent songRequest) throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0)); // the sounds of the screens on the way have a length
		song.findViewById(R.id.SongPlayBtn).performClick();
		for (long end = System.currentTimeMillis() + 20000; !song.isFinishing() && System.currentTimeMillis() < end;) idle(50);
		shadowOf(list).receiveResult(songRequest, shadowOf(song).getResultCode(), null);
		await("ItemGuideView").findViewById(R.id.GameStartButton).performClick();
		shadowOf(list).receiveResult(lastIntent, Activity.RESULT_OK, null);
		await("InGameBridgeView");
		ActivityController<?> playing = controller("InGameView");
		Activity play = playing.get();
		GameConstants.currentView = null;
		for (long end = System.currentTimeMillis() + 20000; GameConstants.currentView == null && System.currentTimeMillis() < end;) {
			long now = SystemClock.uptimeMillis();
			play.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240, 300, 0));
			idle(60);
			play.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 240, 300, 0));
			idle(60);
		}
		await("InGameBridgeView");
		playing.pause().stop().destroy(); // finished, as Android takes it down: its game thread stops
		return await("SingleResultView");
	}

	static void idle(long ms) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		Thread.sleep(ms / 2);
	}

	/** The song list's loader thread has run and the list shows its rows. */
	static void awaitLoaded() throws InterruptedException {
		idle(50);
		for (long end = System.currentTimeMillis() + 20000; CacheTable.getRecord("MusicViewLock") != null && System.currentTimeMillis() < end;) idle(50);
		idle(50);
		assertEquals(null, CacheTable.getRecord("MusicViewLock"));
	}

	@SuppressWarnings("unchecked")
	static ArrayList<MusicItem> rows(Activity music) throws Exception {
		Field f = music.getClass().getDeclaredField("currentSongs");
		f.setAccessible(true);
		return (ArrayList<MusicItem>) f.get(music);
	}

	static int row(Activity music, int tiid) throws Exception {
		ArrayList<MusicItem> rows = rows(music);
		for (int i = 0; i < rows.size(); i++) if (rows.get(i).isSongRow() && rows.get(i).songId == tiid) return i;
		fail("no row for " + tiid);
		return -1;
	}

	/** A tap on a link of the screen's page, as the page hands it to the web view's client. */
	static void tap(Activity screen, String url) throws InterruptedException {
		WebView web = webView(screen.getWindow().getDecorView());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		idle(50);
	}

	static WebView webView(View v) {
		if (v instanceof WebView) return (WebView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (webView(((ViewGroup) v).getChildAt(i)) != null) return webView(((ViewGroup) v).getChildAt(i));
		return null;
	}

	/** A copy of the game server's catalogue folder with its catalogue.json edited as given. */
	static File catalogue(UnaryOperator<String> edit) throws Exception {
		File catalogue = Files.createTempDirectory("catalogue").toFile();
		for (File f : new File("stubs/server/catalogue").listFiles()) copy(f, new File(catalogue, f.getName()));
		File json = new File(catalogue, "catalogue.json");
		Files.write(json.toPath(), edit.apply(new String(Files.readAllBytes(json.toPath()), "UTF-8")).getBytes("UTF-8"));
		return catalogue;
	}

	private static void copy(File from, File to) throws Exception {
		if (from.isDirectory()) {
			to.mkdirs();
			for (File f : from.listFiles()) copy(f, new File(to, f.getName()));
		} else {
			Files.copy(from.toPath(), to.toPath());
		}
	}

	/** Drops the singletons a new process would not have (what entering offline mode drops, and the rest). */
	static void freshProcess() throws Exception {
		Method release = OfflineModeManager.class.getDeclaredMethod("releaseResources");
		release.setAccessible(true);
		release.invoke(null);
		GameConstants.lineCount = GameConstants.difficulty = GameConstants.paymentType = 0;
		GameConstants.previewOnly = false; // what the last song chosen left
		GameConstants.eventStats = null;
		for (Class<?> c : new Class<?>[] { OfflineModeManager.class, GenreList.class, IntentManager.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}
}
