package co.kr.tortara.audioplayer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import co.kr.tortara.tapsonic.MainApplication;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The title's wake sound, as LoadingTitleView plays it: raw resource to a file, then the MP3 player. */
@RunWith(RobolectricTestRunner.class)
public class WakeSoundTest {

	@Test
	public void wakeSoundDecodesThroughMpg123() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue("the application that loads the engine library", app instanceof MainApplication);
		BgmPlayer player = new BgmPlayer();
		assertTrue(player.prepare(wakeFile().getPath(), false));
		Field pcm = BgmPlayer.class.getDeclaredField("pcmSamples");
		pcm.setAccessible(true);
		int peak = 0;
		for (short sample : (short[]) pcm.get(player)) peak = Math.max(peak, Math.abs(sample));
		assertTrue("decoded tone, peak " + peak, peak > 10000);
		player.release();
	}

	@Test
	public void aFileThatIsNoMp3IsNotPreparedAndItsPlayerStillReleases() throws Exception {
		File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
		Files.write(text.toPath(), new byte[4096]);
		BgmPlayer player = new BgmPlayer();
		assertFalse(player.prepare(text.getPath(), false));
		player.release(); // as SoundPlayer.releaseAll releases every entry's player
	}

	/**
	 * Titles opened one after another, each playing its wake sound as LoadingTitleView does (prepare, play, left to
	 * end and release itself). The decoder is one for the process: a player that ends closes it, and the next
	 * player's play must still return instead of decoding from a closed decoder for ever.
	 */
	@Test
	public void wakeSoundsOfTitlesOpenedOneAfterAnotherAllPlayThoughEachEndedOneClosesTheSharedDecoder() throws Exception {
		String wake = wakeFile().getPath();
		List<Thread> playerThreads = new ArrayList<>();
		Thread titles = new Thread(() -> {
			for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end;) {
				BgmPlayer player = new BgmPlayer();
				player.prepare(wake, false);
				playerThreads.add(player.playerThread);
				player.play();
			}
		});
		titles.setDaemon(true);
		titles.start();
		titles.join(30000);
		assertFalse("a play() never returned", titles.isAlive());
		for (Thread t : playerThreads) t.join(10000); // all ended: none closes the decoder of a later test
	}

	private static File wakeFile() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File wake = new File(app.getCacheDir(), "wake");
		try (InputStream raw = app.getResources().openRawResource(com.brareno.ui.R.raw.wake)) {
			Files.copy(raw, wake.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return wake;
	}
}
