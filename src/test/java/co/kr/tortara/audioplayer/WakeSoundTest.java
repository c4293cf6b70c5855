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
		File wake = new File(app.getCacheDir(), "wake");
		try (InputStream raw = app.getResources().openRawResource(com.brareno.ui.R.raw.wake)) {
			Files.copy(raw, wake.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		BgmPlayer player = new BgmPlayer();
		assertTrue(player.prepare(wake.getPath(), false));
		Field pcm = BgmPlayer.class.getDeclaredField("pcmSamples");
		pcm.setAccessible(true);
		int peak = 0;
		for (short sample : (short[]) pcm.get(player)) peak = Math.max(peak, Math.abs(sample));
		assertTrue("decoded tone, peak " + peak, peak > 10000);
		player.release();
	}

	@Test
	public void aFileThatIsNoMp3IsNotPrepared() throws Exception {
		File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
		Files.write(text.toPath(), new byte[4096]);
		assertFalse(new BgmPlayer().prepare(text.getPath(), false));
	}
}
