/*
 * Runs the app under Robolectric from its launcher screen through every screen it opens by itself,
 * at an 800x480 landscape size with native graphics. The no-argument run starts the game server
 * from the shipped catalogue, prints its base URL, and stops it when the walk ends. The private
 * run follows the started-activity intents recorded on the application's shadow and opens each
 * target with open. open prints the screen's visible text, gathered by collect, and renders its
 * decor view into a PNG. The walk ends when no new screen opens for eight seconds, or after ninety
 * seconds in all.
 */
package co.kr.tortara.tapsonic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import gameserver.GameServer;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start in its host (not a test): `mvn -q test -Dtest=Start`. Starts the game-server stand-in on
 * 127.0.0.1 with the shipped catalogue, builds the application and the launcher from the manifest, runs the main looper, and for each screen that opens prints its class and
 * visible text and saves a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Start {
	/**
	 * QUIET_MS resets whenever a screen opens. MAX_MS counts from the first screen, so a chain
	 * that keeps opening screens still ends after 90 seconds.
	 */
	private static final long QUIET_MS = 8000, MAX_MS = 90000;


	@Test
	public void run() throws Exception {
		GameServer server = GameServer.start(0, new File("stubs/server/catalogue"));
		System.out.println("game server: " + server.baseUrl());
		// The finally block stops the server even when open rethrows because a screen failed to
		// build.
		try {
			run(LoadingTitleView.class);
		} finally {
			server.stop();
		}
	}

	private void run(Class<? extends Activity> launcher) throws Exception {
		Activity screen = open(launcher, null);
		long start = System.currentTimeMillis(), last = start;
		// For example, if screens open at 0 s and 5 s and then nothing else opens, the loop exits
		// at about 13 s.
		while (System.currentTimeMillis() - last < QUIET_MS && System.currentTimeMillis() - start < MAX_MS) {
			// idleFor moves the paused main looper's clock on 100 ms, which runs delayed posts
			// such as timers. The real sleep gives other threads time to progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
			// Each pass takes at most one started intent. An intent with no component names no
			// class, so it is skipped.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				// The previous screen is left as it is. screen only keeps the latest one, for the
				// final message.
				screen = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
				last = System.currentTimeMillis();
			}
		}
		System.out.println("stopped: no new screen after " + screen.getClass().getSimpleName());
	}

	/**
	 * setup drives the activity through create, start and resume. A RuntimeException from that is
	 * printed with the class name and rethrown, which ends the walk.
	 */
	private Activity open(Class<? extends Activity> cls, Intent intent) throws Exception {
		Activity a;
		try {
			a = Robolectric.buildActivity(cls, intent).setup().get();
		} catch (RuntimeException e) {
			System.out.println("stopped: " + cls.getName() + " did not open: " + e);
			throw e;
		}
		// Work that the lifecycle callbacks posted runs here, before the text and image are read.
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder text = new StringBuilder();
		View root = a.getWindow().getDecorView();
		collect(root, text);
		System.out.println("screen " + cls.getName() + ":" + text);
		// The view is measured and laid out at exactly the bitmap's 800x480, so the drawing fills
		// the image created below.
		root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 800, 480);
		Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// The file is named by the simple class name, so a screen opened twice overwrites its
		// earlier PNG.
		try (FileOutputStream out = new FileOutputStream(new File(dir, cls.getSimpleName() + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return a;
	}

	/**
	 * Walks the tree depth-first and appends each non-empty TextView text in brackets. isShown is
	 * false for a view under a hidden ancestor, so a hidden subtree is skipped whole.
	 */
	private static void collect(View v, StringBuilder text) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) text.append(" [").append(((TextView) v).getText()).append(']');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), text);
	}
}
