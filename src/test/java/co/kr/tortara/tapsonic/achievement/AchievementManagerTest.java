package co.kr.tortara.tapsonic.achievement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.YN;
import com.brareno.ui.PPImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An achievement AchievementManager posts done is listed done by the platform. */
@RunWith(RobolectricTestRunner.class)
public class AchievementManagerTest {
	@Test
	public void theClaimedSpecialAchievementIsListedDone() {
		Application app = RuntimeEnvironment.getApplication();
		AchievementManager.reset();
		AchievementManager.getInstance().loadAchievements(app);
		shadowOf(Looper.getMainLooper()).idle();

		AchievementManager.getInstance().claimSpecial();
		shadowOf(Looper.getMainLooper()).idle();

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
		assertEquals("[1145]", done.toString());
	}
}
