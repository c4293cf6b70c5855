/*
 * Checks IntentManager, the router every screen shares, on bare Activity instances under
 * Robolectric. The first test reads the intents recorded on the starting activity's shadow. It
 * checks that short names are resolved to class names, and that RunTitleView finishes the
 * activities registered with addActivity. The second calls setResult and finishWithTransition from
 * a background thread and shows that they take effect only once the main looper is idled.
 */
package co.kr.tortara.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The router every screen uses: names to screens, results, the open screens. */
@RunWith(RobolectricTestRunner.class)
public class IntentManagerTest {
	/**
	 * Both tests use the router from getInstance, so an activity registered in one test stays
	 * registered unless it is removed.
	 */
	private final IntentManager router = IntentManager.getInstance();

	@Test
	public void screensAreNamedRelativeToTheGamePackage() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		router.startForResult(from, "starchallenge.RouletteView", 5);
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals("co.kr.tortara.tapsonic.starchallenge.RouletteView", started.intent.getComponent().getClassName());
		assertEquals(5, started.requestCode);
		// "RunTitleView" restarts the title and closes the other open screens.
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		router.addActivity(other);
		router.runIntent(from, "RunTitleView");
		assertEquals("co.kr.tortara.tapsonic.LoadingTitleView", shadowOf(from).getNextStartedActivity().getComponent().getClassName());
		assertTrue(other.isFinishing());
		// Unregistering the finished activity keeps later uses of the router from finding it.
		router.removeActivity(other);
	}

	@Test
	public void navigationFromAnotherThreadRunsOnTheMainLooper() throws Exception {
		final Activity result = Robolectric.buildActivity(Activity.class).setup().get();
		Thread game = new Thread() {
			public void run() {
				router.setResult(result, Activity.RESULT_OK);
				IntentManager.finishWithTransition(result);
			}
		};
		game.start();
		// join ensures that both calls have returned. An activity that is not yet finishing then
		// shows that the work was posted to the main looper rather than run at once.
		game.join();
		assertTrue(!result.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(result.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
	}
}
