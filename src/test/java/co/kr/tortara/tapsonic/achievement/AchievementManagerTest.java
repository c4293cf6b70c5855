package co.kr.tortara.tapsonic.achievement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import co.kr.tortara.leaderboard.LeaderboardManager;
import co.kr.tortara.tapsonic.GameConstants;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.platform.Platform;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.YN;
import com.brareno.ui.PPImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An achievement AchievementManager posts done is listed done by the platform. */
@RunWith(RobolectricTestRunner.class)
public class AchievementManagerTest {
	private final TimeZone zone = TimeZone.getDefault();

	/** A platform with no achievements done, the game logged in to it as at start. */
	@Before
	public void start() {
		Platform.reset();
		LeaderboardManager.autoLogin();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stop() {
		TimeZone.setDefault(zone);
		GameConstants.difficulty = 0;
	}

	/** A new start: the achievements loaded again, as the title loads them. */
	private void newStart() {
		AchievementManager.reset();
		AchievementManager.getInstance().loadAchievements(RuntimeEnvironment.getApplication());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A play's result, as the result screen counts it and checks the achievements. */
	private void play() {
		GameConstants.playCount++;
		AchievementManager.getInstance().checkConditions();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device's date this many days on. */
	private void onDay(int day) {
		TimeZone.setDefault(new SimpleTimeZone(day * 24 * 3600 * 1000, "day " + day));
	}

	private List<Long> done() {
		final List<Long> done = new ArrayList<Long>();
		PPImpl.getInstance().listAchievement(new ApiCallbackAdapter<List<Achievement>>() {
			@Override
			public void onSuccess(List<Achievement> list) {
				for (Achievement a : list) {
					if (a.getDoneYn() == YN.Y) {
						done.add(a.getAchievementId());
					}
				}
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		return done;
	}

	@Test
	public void theClaimedSpecialAchievementIsListedDone() {
		newStart();
		AchievementManager.getInstance().claimSpecial();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[1145]", done().toString());
	}

	@Test
	public void theTenthPlayOfADifficultyCountsAfterANewStartWhosePlayIdsBeginAgain() {
		newStart();
		GameConstants.playCount = 0;
		GameConstants.difficulty = 2;
		for (int i = 0; i < 10; i++) play();
		GameConstants.difficulty = 1;
		for (int i = 0; i < 9; i++) play(); // play ids 11 to 19
		assertFalse(done().contains(1150L));

		newStart();
		GameConstants.playCount = 0; // a new process counts its plays from 0
		play(); // play id 1
		assertTrue(done().contains(1150L));
	}

	@Test
	public void playingTwiceADayForTenDaysCompletesTheDailyStreak() {
		newStart();
		for (int day = 0; day < 9; day++) {
			onDay(day);
			play();
			play();
		}
		assertFalse(done().contains(1158L));
		onDay(9);
		play();
		assertTrue(done().contains(1158L));
	}
}
