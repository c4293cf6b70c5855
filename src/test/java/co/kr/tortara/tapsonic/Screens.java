package co.kr.tortara.tapsonic;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

	static void idle(long ms) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		Thread.sleep(ms / 2);
	}
}
