/*
 * Two tests of static state that screens pass to each other. The first runs LoadingTitleView with
 * no server and checks the values it parsed into AppContext, GameConstants and SharedItems,
 * including the text table. The second clicks through GameOptionPopup and checks that OK stores
 * the options both in AppContext's saved values and in GameConstants, and that back leaves them
 * unchanged.
 */
package co.kr.tortara.tapsonic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The shared state the screens hand each other: what the title loads, and the options. */
@RunWith(RobolectricTestRunner.class)
public class GameStateTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theTitleReadsOutgameAndScenarioIntoWhatTheGameUses() throws Exception {
		// These lists are static and may hold values from earlier tests, so they are emptied and
		// the values asserted below come only from this load.
		GameConstants.gradeStarCoins.clear();
		GameConstants.keyTypeStarCoins.clear();
		GameConstants.patternTypeStarCoins.clear();
		GameConstants.modeStarBonus.clear();
		Robolectric.buildActivity(LoadingTitleView.class).setup();
		// No game server here: the title ends its loading by offering offline play (or, if offline
		// mode is on, by opening the menu).
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// peek leaves the started intent queued; either a dialog or a started screen ends the
			// wait.
			if (ShadowDialog.getLatestDialog() != null || shadowOf(app).peekNextStartedActivity() != null)
				break;
		}
		AppContext context = AppContext.getInstance();
		assertEquals(1500, context.songEyecatchMinMs);
		assertEquals(3000, context.adShowMs);
		assertEquals(0.5f, context.ledBlinkSec, 0f);
		assertEquals(2, context.proPlayCount);
		assertEquals(10, context.feedBonusMusicPoint);
		// Compared through the lists' toString, so both order and values are checked.
		assertEquals("[0, 1, 2, 3, 4, 5]", GameConstants.gradeStarCoins.toString());
		assertEquals("[1, 2, 3]", GameConstants.keyTypeStarCoins.toString());
		assertEquals("[1, 2, 3]", GameConstants.patternTypeStarCoins.toString());
		assertEquals(Arrays.asList(1.0f, 1.5f), GameConstants.modeStarBonus);
		assertEquals(2, SharedItems.items.size());
		// The second chapter; the page checked below is also the second of that chapter.
		ScenarioChapter chapter = SharedItems.items.get(1);
		assertEquals("Play for the best", chapter.subTitle);
		assertEquals("Ranks", chapter.pages.get(1).getTitle());
		assertEquals("Your score gives a rank from F to S.\nBetter ranks earn more star coins.", chapter.pages.get(1).getSubtitle());
		assertTrue(chapter.pages.get(1).getImageUri().endsWith("/drawable/tutorial_page_4"));
		// The text table is loaded at start.
		assertEquals("Buy Song A with coupons?", String.format(context.getString("PREMIUM_TICKET_BUY"), "Song A"));
	}

	@Test
	public void optionsChosenInThePopupAreWhatTheSongListsReadAndBackDropsThem() {
		// Both options start at 0, so two Btn1 clicks end at speed 2 and one Btn3 click ends at
		// fade 1, as asserted below.
		GameConstants.speedOption = 0;
		GameConstants.fadeOption = 0;
		Activity options = Robolectric.buildActivity(GameOptionPopup.class).setup().get();
		options.findViewById(R.id.GameOptionBtn1).performClick();
		options.findViewById(R.id.GameOptionBtn1).performClick();
		options.findViewById(R.id.GameOptionBtn3).performClick();
		View mark = options.findViewById(R.id.GameOptionCheckMark);
		// Tapping the check button shows its mark.
		options.findViewById(R.id.GameOptionCheckBtn).performClick();
		assertEquals(View.VISIBLE, mark.getVisibility());
		// OK closes the popup with RESULT_OK and writes both options to AppContext and
		// GameConstants.
		options.findViewById(R.id.GameOptionOKBtn).performClick();
		assertTrue(options.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
		// SingleMusicView and NonstopMusicView load these at create and show GameConstants' at resume.
		assertEquals(2, AppContext.getInstance().getSpeedOption(app));
		assertEquals(1, AppContext.getInstance().getFadeOption(app));
		assertEquals(2, GameConstants.speedOption);
		assertEquals(1, GameConstants.fadeOption);

		Activity again = Robolectric.buildActivity(GameOptionPopup.class).setup().get();
		// A reopened popup shows the saved speed 2 as "x 3.0".
		assertEquals("x 3.0", ((TextView) again.findViewById(R.id.GameOptionSpeed)).getText().toString());
		again.findViewById(R.id.GameOptionBtn1).performClick();
		// Back after a change keeps speed 2 in both places, so the click is dropped.
		again.onBackPressed();
		assertEquals(2, GameConstants.speedOption);
		assertEquals(2, AppContext.getInstance().getSpeedOption(app));
	}
}
